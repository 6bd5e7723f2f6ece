/*
 * Stand-in for the HMS buoy SDK's app-info bean (com.huawei.appmarket.component.buoycircle.a.a,
 * an obfuscated name the buoy code uses): an app's package name (d) and app id (b), made by its
 * builder a.b.
 */
package com.huawei.appmarket.component.buoycircle.a;

public class a {
    private final String packageName;
    private final String appId;

    a(String packageName, String appId) {
        this.packageName = packageName;
        this.appId = appId;
    }

    public String d() {
        return packageName;
    }

    public String b() {
        return appId;
    }

    @Override
    public String toString() {
        return "{packageName=" + packageName + ", appId=" + appId + "}";
    }

    public static class b {
        private String appId;
        private String packageName;

        public b a(String appId) {
            this.appId = appId;
            return this;
        }

        public b c(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public a a() {
            return new a(packageName, appId);
        }
    }
}
