/*
 * Turns JSON replies from a remote API into flat string arrays, and builds signed or encrypted
 * request data. Each parse method reads an integer "code". When the code equals 10000 it takes
 * fields from "data"; otherwise it takes "message". It returns the code as decimal text at index 0
 * and the text after it. Paged area sections go through formatSection and then formatAreaPage,
 * which join values with "`", "`~~`" and "~~~~" instead of returning objects. A JSONException
 * thrown outside formatSection, from malformed JSON or a missing key, makes a parse method return
 * null, so callers must check for null before indexing.
 */
package priteRa;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseParser {
    /**
     * Always gives three parts joined by "~~~~": recommend, recent and type. A section that
     * formatSection cannot read becomes an empty part rather than failing the whole reply. For
     * example, a missing "recent" gives "recommend`~~`...~~~~~~~~type`~~`...".
     */
    public static String[] parseAreaSections(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text;
            if (code == 10000) {
                JSONObject data = object.getJSONObject("data");
                String recommend = formatSection(data, "recommend");
                String recent = formatSection(data, "recent");
                String type = formatSection(data, "type");
                String first = recommend == null ? "" : recommend;
                String firstTwo = first + "~~~~" + (recent == null ? "" : recent);
                text = firstTwo + "~~~~" + (type == null ? "" : type);
            } else {
                text = object.getString("message");
            }

            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads the paged object data[key] and puts the key in front, so key "type" gives
     * "type`~~`pageSize`~~`currentPage`~~`...". Any exception, including a bad list entry thrown
     * from formatAreaPage, has its stack trace printed and becomes null instead of reaching the
     * caller.
     */
    public static String formatSection(JSONObject data, String key) {
        try {
            JSONObject section = data.getJSONObject(key);
            int pageSize = section.getInt("pageSize");
            int currentPage = section.getInt("currentPage");
            int totalRecord = section.getInt("totalRecord");
            int totalPage = section.getInt("totalPage");
            JSONArray list = section.getJSONArray("list");
            return key + "`~~`" + formatAreaPage(pageSize, currentPage, totalRecord, totalPage, list);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins "typeId,typeName" pairs with "`". For example, items (3, A) and (5, B) give "3,A`5,B",
     * and an empty list gives "".
     */
    public static String[] parseTypeList(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text;
            if (code == 10000) {
                JSONArray list = object.getJSONObject("data").getJSONArray("list");
                int length = list.length();
                text = "";
                for (int index = 0; index < length; index++) {
                    JSONObject item = list.getJSONObject(index);
                    String typeId = item.getString("typeId");
                    String typeName = item.getString("typeName");
                    // The separator goes before every item except the first, so no "`" is left
                    // trailing.
                    if (index > 0) {
                        text = text + "`";
                    }

                    text = text + typeId + "," + typeName;
                }
            } else {
                text = object.getString("message");
            }

            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gives subject, content and id joined by commas, in that order. If any of the three is
     * missing, the JSONException makes the whole result null.
     */
    public static String[] parseMessageDetail(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text;
            if (code == 10000) {
                JSONObject data = object.getJSONObject("data");
                text = data.getString("subject") + "," + data.getString("content") + ","
                        + data.getString("id");
            } else {
                text = object.getString("message");
            }

            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    public static String[] parseCertificate(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            // "data" is read only on the 10000 branch, so a reply with another code needs just
            // "message".
            String text = code != 10000 ? object.getString("message") : object.getJSONObject("data").getString("cer");
            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns three elements instead of two: code, sessionId and uid. On other codes the message
     * takes the sessionId slot and uid is "", so index 2 exists in every non-null result.
     */
    public static String[] parseSession(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String sessionId;
            String uid;
            if (code == 10000) {
                JSONObject data = object.getJSONObject("data");
                sessionId = data.getString("sessionId");
                uid = data.getString("uid");
            } else {
                sessionId = object.getString("message");
                uid = "";
            }

            return new String[]{"" + code, sessionId, uid};
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads only the "type" section. formatSection swallows its own errors, so index 1 can be null
     * while index 0 still holds the code.
     */
    public static String[] parseTypeSection(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text;
            if (code == 10000) {
                text = formatSection(object.getJSONObject("data"), "type");
            } else {
                text = object.getString("message");
            }

            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    public static String[] parseToken(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text;
            if (code == 10000) {
                text = object.getJSONObject("data").getString("token");
            } else {
                text = object.getString("message");
            }

            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes pageSize, currentPage, totalRecord and totalPage, each followed by "`~~`", then the
     * list entries separated by "`~~`". So 10, 1, 2, 1 with one entry gives
     * "10`~~`1`~~`2`~~`1`~~`" plus that entry. A null or empty list leaves the trailing "`~~`"
     * with nothing after it.
     */
    public static String formatAreaPage(int pageSize, int currentPage, int totalRecord, int totalPage, JSONArray list) throws JSONException {
        String result = "" + pageSize + "`~~`";
        result = result + currentPage + "`~~`";
        result = result + totalRecord + "`~~`";
        result = result + totalPage + "`~~`";
        int count = list == null ? 0 : list.length();
        int index = 0;

        // Each entry has thirteen fields in a fixed order joined by single backticks, with none
        // after relationAreas. Four fields (maxVersion, minVersion, recommend and state) are read
        // with getInt, and any missing field throws out of this method.
        while (index < count) {
            JSONObject area = list.getJSONObject(index);
            String entry = "" + area.getString("areaCode") + "`";
            entry = entry + area.getString("areaName") + "`";
            entry = entry + area.getString("clientUpdateUrl") + "`";
            entry = entry + area.getString("gameServerUrl") + "`";
            entry = entry + area.getInt("maxVersion") + "`";
            entry = entry + area.getInt("minVersion") + "`";
            entry = entry + area.getInt("recommend") + "`";
            entry = entry + area.getString("resourceServerUrl") + "`";
            entry = entry + area.getString("serverVersion") + "`";
            entry = entry + area.getInt("state") + "`";
            entry = entry + area.getString("typeId") + "`";
            entry = entry + area.getString("typeName") + "`";
            entry = entry + area.getString("relationAreas");
            // As in the other list builders, the separator is written only before entries after
            // the first.
            if (index > 0) {
                result = result + "`~~`";
            }

            result = result + entry;
            ++index;
        }

        return result;
    }

    /**
     * For replies that carry only a status: the text is "" when the code is 10000, and the message
     * otherwise.
     */
    public static String[] parseResult(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text = code != 10000 ? object.getString("message") : "";
            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }

    // Keys are sorted, each followed by "=value", then the secret is appended and hashed.
    public static String signatureData(String[] keyNames, String[] values, String secretKey) {
        // The names are copied into a list, so sorting leaves the caller's array in its original
        // order. A null keyNames skips every pair and hashes only the secret part.
        ArrayList<String> sortedKeys = new ArrayList<>();
        int count;
        if (keyNames == null) {
            count = 0;
        } else {
            count = keyNames.length;
        }

        for (int index = 0; index < count; ++index) {
            sortedKeys.add(keyNames[index]);
        }

        // Natural String order compares UTF-16 code units, so it is case-sensitive and "B" sorts
        // before "a".
        Collections.sort(sortedKeys);
        String data = "";
        // Pairs are written with no separator between them. For example, keys {"b","a"} with
        // values {"2","1"} and secret "s" give "a=1b=2secretKey=s". values must have at least as
        // many elements as keyNames. A duplicated name is written once per copy, each time with
        // its first matching value.
        for (String key : sortedKeys) {
            data = data + key;
            for (int index = 0; index < count; ++index) {
                if (key.equals(keyNames[index])) {
                    data = data + "=" + values[index];
                    break;
                }
            }
        }

        data = data + "secretKey=" + secretKey;
        return new Hasher().hash(data, 0);
    }

    /**
     * Decodes certificate through CerDecoder, parses the bytes as an X.509 certificate, encrypts
     * body with that certificate's public key, and encodes the cipher output through ByteEncoder.
     * Cipher.getInstance("RSA") uses the provider's default mode and padding. body.getBytes uses
     * the platform default charset. Any exception, including a body too long for one RSA block, is
     * printed and gives "" instead.
     */
    public static String encryptData(String body, String certificate) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(new CerDecoder().decode(certificate));
            PublicKey publicKey = CertificateFactory.getInstance("X.509").generateCertificate(stream).getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return ByteEncoder.encode(cipher.doFinal(body.getBytes()));
        } catch (Exception e) {
            BaseUtil.println(e.toString());
            return "";
        }
    }

    /**
     * Builds "subject,id" pairs joined by "`", using the same layout and empty-list result as
     * parseTypeList.
     */
    public static String[] parseMessageList(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            String text;
            if (code == 10000) {
                JSONArray list = object.getJSONObject("data").getJSONArray("list");
                int length = list.length();
                text = "";
                for (int index = 0; index < length; index++) {
                    JSONObject item = list.getJSONObject(index);
                    String subject = item.getString("subject");
                    String id = item.getString("id");
                    if (index > 0) {
                        text = text + "`";
                    }

                    text = text + subject + "," + id;
                }
            } else {
                text = object.getString("message");
            }

            return new String[]{"" + code, text};
        } catch (JSONException e) {
            return null;
        }
    }
}
