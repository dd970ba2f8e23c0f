package com.hp.hp12cpt;

public final class R {
    public static final class array {
        public static final int sleep_array=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int horizontal=0x7f020000;
        public static final int hp12cpt_back=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int undo=0x7f020003;
        public static final int verticalcal=0x7f020004;
    }
    public static final class id {
        public static final int DecimalSwap=0x7f080016;
        public static final int Fullscreen=0x7f080019;
        public static final int Fullscreen_TextView=0x7f080018;
        public static final int LcdView=0x7f080003;
        public static final int LcdView2=0x7f080006;
        public static final int LinearLayout00=0x7f08000b;
        public static final int LinearLayout033=0x7f08000e;
        public static final int LinearLayout044=0x7f080011;
        public static final int LinearLayout055=0x7f080014;
        public static final int LinearLayout066=0x7f080008;
        public static final int LinearLayoutFullscreen=0x7f080017;
        public static final int SettingsOptions=0x7f080007;
        public static final int Swap_Decimal_Separator_TextView=0x7f080015;
        public static final int TextView0=0x7f08000c;
        public static final int TextView01=0x7f08000f;
        public static final int TextView03=0x7f080012;
        public static final int TextView6=0x7f080009;
        public static final int ViewSwitcher=0x7f080001;
        public static final int app_help=0x7f08001a;
        public static final int calc_back=0x7f08001b;
        public static final int mainLayout=0x7f080002;
        public static final int mainLayout2=0x7f080005;
        public static final int menub=0x7f080004;
        public static final int myCurrentView=0x7f080013;
        public static final int mySound=0x7f08000d;
        public static final int myVibration=0x7f080010;
        public static final int reset=0x7f08001e;
        public static final int settings=0x7f08001c;
        public static final int spinner1=0x7f08000a;
        public static final int user_guide=0x7f08001d;
        public static final int webView=0x7f080000;
        public static final int website=0x7f08001f;
    }
    public static final class layout {
        public static final int app_help=0x7f030000;
        public static final int back_layout=0x7f030001;
        public static final int main=0x7f030002;
        public static final int settings_dlg=0x7f030003;
    }
    public static final class menu {
        public static final int menu=0x7f070000;
    }
    public static final class raw {
        public static final int apphelp=0x7f040000;
        public static final int button_press2=0x7f040001;
    }
    public static final class string {
        public static final int App_Help=0x7f060004;
        public static final int Calculator_Back=0x7f060005;
        public static final int Close=0x7f06000f;
        public static final int HP_Calculator_Website=0x7f06000a;
        public static final int Hide_Status_Bar=0x7f060017;
        public static final int Lock_Current_View=0x7f060015;
        public static final int No=0x7f06000e;
        public static final int PDF_DOESNOT_EXIST=0x7f060010;
        public static final int PDF_INSTALL=0x7f060011;
        public static final int Reset=0x7f060009;
        public static final int Reset_Calculator=0x7f06000b;
        public static final int Reset_Message=0x7f06000c;
        public static final int Settings=0x7f060006;
        public static final int Sleep=0x7f060012;
        public static final int Sound=0x7f060013;
        public static final int Swap_Decimal_Separator=0x7f060016;
        public static final int User_Guide=0x7f060007;
        public static final int User_Guide_Local=0x7f060008;
        public static final int Vibration=0x7f060014;
        public static final int Yes=0x7f06000d;
        public static final int app_name=0x7f060000;
        public static final int audio_click=0x7f060003;
        public static final int hp_website_calc=0x7f060001;
        public static final int pdf_app_url=0x7f060002;
    }
}
