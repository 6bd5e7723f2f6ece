/*
 * Loads the SDK configuration once from three asset files into static fields. The main properties
 * file names the XML file to read next. The base properties file supplies endpoint addresses, with
 * debug_ variants replacing them when isDebug is true. The XML supplies the handler class names
 * and the recharge and login SDK maps. Errors are printed and swallowed, and isInit is set
 * afterwards, so a partial load is not retried. getQuartz reads the quartzes array, so it must run
 * after analyze().
 */
package com.telrolia.sdk.util;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TelroliaConfig {
	
	/*##################################参数配置开始#######################################################*/
	
	/*********************含值变更 开始**********************/
	
	public static String firstName; //默认接入的sdk名
	public static String cpCode;
	public static String gameId; //游戏的唯一id，由cfgSDK/cfgHelpSDK写入
	public static String passageCode; //外放时的渠道号
	/**
	 * Filled by splitting the comma-separated quartz property in analyze(); getQuartz draws from
	 * it.
	 */
	public static String[] quartzes;
	public static String mica; //微信页地址
	public static String grit; //区服列表接口
	public static String granite; //设置角色接口
	public static String cherry; //sdk 用户ip
	public static String marble; //登陆接口
	public static int isSync; //插件加载方式 0:全部一次加载 1:逐个加载，上一个渠道初始化完成后加载下一个
	public static int isOperated; //是否包含main.class时执行   1,包含  0,不包含 默认为0(自用版默认为0)
	/**
	 * Must be set before analyze() runs, since analyze reads it once to choose the debug_ property
	 * keys.
	 */
	public static boolean isDebug = false; //是否开启debug模式
	public static String sdkVersion; //sdk版本
	public static String version;
	public static String ctype; //sdk类型
	public static boolean opposite;
	public static String overseas;
	public static String officalWEB;
	public static String officalBBS;
	
	public static String channel; //指定登陆时用的sdk
	/**
	 * Incremented for each sdk element whose isChannel attribute is "1". It is never reset, which
	 * only matters if analyze runs more than once.
	 */
	public static int channelCount; //渠道数量
	
	public static byte orientation; //屏幕方向
	public static int showCPLogo; //是否展示开发者的logo 1 展示 0 不展示
	public static boolean showLogo = true; //是否展示logo
	public static boolean showChannelLogo = true; //是否展示渠道logo
	public static boolean showStaticLogo = false; //是否展示静态的logo
	public static boolean showExitDialog;
	public static boolean isShowAdDialog = true;

	//pk
	public static String pk; //pk key

	/*********************含值变更 结束**********************/

	/*######################array###########################*/
	public static HashMap<String, String> sdks_class = new HashMap<String, String>();
	/**
	 * Keyed by each non-main passage element's value attribute, mapping to its class attribute. A
	 * repeated value overwrites the earlier entry. sdks_class above maps sdk class names to method
	 * names.
	 */
	public static HashMap<String, String> recharge_class = new HashMap<String, String>();
	
	/*######################class###########################*/
	public static String login_class;
	public static String server_class;
	public static String share_class;
	public static String exit_class;
	public static String recharge_list_class;	
		
	/*########################################参数配置结束##########################################*/
	
	
	/*########################################特殊参数（非需要手动配置的参数）###########################################*/
	public static String imei; //imei
	public static String mac; //mac地址
	public static String Android_ID; //Android_ID
	public static String Unique_ID;
	public static Constants.CATSFloatToolLocation toolLocation; //悬浮工具最后位置
	public static int toolLocation_x; //悬浮工具最后位置	
	public static int toolLocation_y; //悬浮工具最后位置	
	public static boolean needTool;

	//初始化状态
	public static boolean isInit;

	/**
	 * 分析配置文件
	 */
	public static void analyze() {
		// Makes repeat calls no-ops once loading has been attempted.
		if (isInit) return;
		try {
			InputStream mainIn = TelroliaSDK.getContext().getAssets().open("config/telrolia_main_config.properties");
			Properties mainConfig = new Properties();
			mainConfig.load(mainIn);
			mainIn.close();
			firstName = mainConfig.getProperty("firstname");
			channel = mainConfig.getProperty("channel");
			passageCode = mainConfig.getProperty("passage");
			// A missing showLogo key yields true. Otherwise only exactly "0" yields false; for
			// example "1" or "no" give true.
			showChannelLogo = mainConfig.getProperty("showLogo")==null?true:!"0".equals(mainConfig.getProperty("showLogo"));
			// 1 unless the property is exactly "0", so a missing key also gives 1.
			showCPLogo = mainConfig.getProperty("showCPLogo")==null?1:!mainConfig.getProperty("showCPLogo").equals("0")?1:0;
			// True only for "true" in any letter case; a missing key gives false.
			showExitDialog = "true".equalsIgnoreCase(mainConfig.getProperty("showExitDialog"));


			
			InputStream baseIn = TelroliaSDK.getContext().getAssets().open("config/telrolia_base_config.properties");
			Properties baseConfig = new Properties();
			baseConfig.load(baseIn);
			baseIn.close();

			sdkVersion = baseConfig.getProperty("sdkVersion");
			overseas = baseConfig.getProperty("overseas");
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
			// None of the catch clauses handle it, so it leaves analyze before isInit is set.
			isOperated = Integer.parseInt(baseConfig.getProperty("isOperated"));
			officalBBS = baseConfig.getProperty("officalBBS");
			officalWEB = baseConfig.getProperty("officalWEB");
			mica=baseConfig.getProperty("mica");
			grit=baseConfig.getProperty("grit");
			granite=baseConfig.getProperty("granite");
			marble=baseConfig.getProperty("marble");
			cherry=baseConfig.getProperty("cherry");
			String quartzList=baseConfig.getProperty("quartz");

			
			// Only the endpoint addresses and the quartz list switch to debug_ keys; sdkVersion,
			// overseas and the official URLs keep their normal values. A missing debug_ key leaves
			// the field null.
			if (isDebug) {
				mica=baseConfig.getProperty("debug_mica");
				grit=baseConfig.getProperty("debug_grit");
				granite=baseConfig.getProperty("debug_granite");
				marble=baseConfig.getProperty("debug_marble");
				quartzList=baseConfig.getProperty("debug_quartz");
				cherry=baseConfig.getProperty("debug_cherry");
			}

			// Example: "a,b" gives ["a","b"]; a value with no comma gives a single-element array.
			quartzes=quartzList.split(",");

			// The XML file name comes from firstname. For example, firstname "x" opens
			// config/telrolia_x_config.xml.
			InputStream xmlIn = TelroliaSDK.getContext().getAssets().open("config/telrolia_" + firstName+ "_config.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(xmlIn);
			xmlIn.close();
			Element root = doc.getDocumentElement();
			NodeList myNodeList;

			/*########loginClass#########*/
			myNodeList = root.getElementsByTagName("loginClass");
			// Only the first loginClass element's class attribute is used. Without one,
			// login_class stays null and only a message is printed.
			if (myNodeList.getLength() >= 1) {
				TelroliaConfig.login_class=myNodeList.item(0).getAttributes().getNamedItem("class").getNodeValue();
				System.out.println("登陆地址"+login_class);
			}else {
				System.out.println("登陆地址解析失败");
			}

			/*########server#########*/
			myNodeList = root.getElementsByTagName("serverClass");
			if (myNodeList.getLength() >= 1) {
				TelroliaConfig.server_class=myNodeList.item(0).getAttributes().getNamedItem("class").getNodeValue();
				System.out.println("区服地址"+server_class);
			}else {
				System.out.println("登陆地址解析失败");
			}

			/*########share#########*/
			myNodeList = root.getElementsByTagName("shareClass");
			if (myNodeList.getLength() >= 1) {
				TelroliaConfig.share_class=myNodeList.item(0).getAttributes().getNamedItem("class").getNodeValue();
				System.out.println("分享地址"+share_class);
			}else {
				System.out.println("分享地址解析失败");
			}

			/*########exit#########*/
			myNodeList = root.getElementsByTagName("exitClass");
			if (myNodeList.getLength() >= 1) {
				TelroliaConfig.exit_class=myNodeList.item(0).getAttributes().getNamedItem("class").getNodeValue();
				System.out.println("退出："+exit_class);
			}else {
				System.out.println("退出地址解析失败");
			}

			/*########sdks#########*/
			myNodeList = root.getElementsByTagName("sdks");
			// isSync comes from the first sdks element's isSync attribute and stays 0 when the
			// attribute is absent.
			if (myNodeList.getLength() >= 1) {
				NamedNodeMap map = myNodeList.item(0).getAttributes();
				if (map != null && map.getLength() > 0) {
					Node tmpNode = map.getNamedItem("isSync");
					if (tmpNode != null) isSync = Integer.parseInt(tmpNode.getNodeValue());
				}
			}


			myNodeList = root.getElementsByTagName("passage");
			for (int i = 0; i < myNodeList.getLength(); ++i) {
				NamedNodeMap map = myNodeList.item(i).getAttributes();
				// A passage named "main" sets recharge_list_class only when its isOperated
				// attribute matches isOperated as text; for example isOperated 1 matches "1". A
				// later matching main passage overwrites an earlier one.
				if (map.getNamedItem("name").getNodeValue().equals("main")) {
					if ((isOperated + "").equals(map.getNamedItem("isOperated").getNodeValue())) {
						recharge_list_class = map.getNamedItem("class").getNodeValue();
					}
					System.out.println("充值列表地址"+TelroliaConfig.recharge_list_class);
				}else {
					recharge_class.put(map.getNamedItem("value").getNodeValue(), map.getNamedItem("class").getNodeValue());
					System.out.println("充值sdk" +
							map.getNamedItem("value").getNodeValue() + "  " + map.getNamedItem("class").getNodeValue());
				}
				
			}

			myNodeList = root.getElementsByTagName("sdk");
			for (int i = 0; i < myNodeList.getLength(); ++i) {
				NamedNodeMap map = myNodeList.item(i).getAttributes();
				String key=map.getNamedItem("class").getNodeValue();
				String value=map.getNamedItem("method").getNodeValue();
				// Every sdk element must carry class, method and isChannel attributes, because
				// getNamedItem returns null for a missing one and the following getNodeValue call
				// then fails.
				if ("1".equals(map.getNamedItem("isChannel").getNodeValue())) channelCount++;
				// The class name is the key and the method name the value, so a repeated class
				// keeps only the last method.
				sdks_class.put(key, value);
				System.out.println("登陆sdk" +
						map.getNamedItem("class").getNodeValue() + "  " + map.getNamedItem("method").getNodeValue());
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Set even after a caught failure, so a failed load is not attempted again.
		isInit = true;
	}


	/**
	 * 随机选取一个与 failedQuartz 不同的地址（只有一个时直接返回）
	 */
	public static String getQuartz(String failedQuartz){
		// With a single entry that entry is returned even if it is the failed one.
		if(quartzes.length == 1){
			return quartzes[0];
		}else{
			Random random = new Random();
			int length = quartzes.length;
			
			// Draws random indexes until one holds an address other than failedQuartz. Example:
			// ["a","b"] with failed "a" returns "b" on the first draw of index 1; a null
			// failedQuartz accepts the first draw.
			while(true) {
				int index = random.nextInt(length);
				if (!quartzes[index].equals(failedQuartz)) {
					return quartzes[index];
				}
				length = quartzes.length;
			}
		}
	}
}
