package eu.talrerio.sitecore;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int folder=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int btnLogin=0x7f060012;
        public static final int cbxStandardFields=0x7f060005;
        public static final int imgContentItem=0x7f060003;
        public static final int itm_save=0x7f060015;
        public static final int itm_save_and_close=0x7f060016;
        public static final int linearLayout1=0x7f060002;
        public static final int list=0x7f060000;
        public static final int spnLanguages=0x7f060006;
        public static final int spnVersions=0x7f060007;
        public static final int textView1=0x7f06000c;
        public static final int textView2=0x7f06000e;
        public static final int textView3=0x7f060010;
        public static final int textView4=0x7f060013;
        public static final int txtContentItem=0x7f060004;
        public static final int txtEditValue=0x7f06000b;
        public static final int txtGroupLabel=0x7f060009;
        public static final int txtItemPath=0x7f060008;
        public static final int txtLabel=0x7f06000a;
        public static final int txtPassword=0x7f060011;
        public static final int txtPath=0x7f060001;
        public static final int txtRename=0x7f060014;
        public static final int txtSitecoreUrl=0x7f06000d;
        public static final int txtUserName=0x7f06000f;
    }
    public static final class layout {
        public static final int browsechildren=0x7f030000;
        public static final int browsechildren_item=0x7f030001;
        public static final int browsedatabases=0x7f030002;
        public static final int edititem=0x7f030003;
        public static final int edititem_group=0x7f030004;
        public static final int edititem_item=0x7f030005;
        public static final int main=0x7f030006;
        public static final int rename_dialog=0x7f030007;
    }
    public static final class menu {
        public static final int edititem_menu=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
