package com.elnotra.icontrolweb;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int CONFIG_DOUBLE_BACK_TO_EXIT=0x7f080000;
        public static final int CONFIG_ENABLE_DEBUG_MODE=0x7f080001;
        public static final int CONFIG_ENABLE_WELCOME_SCREEN=0x7f080002;
    }
    public static final class color {
        public static final int button_gradient_end=0x7f070001;
        public static final int button_gradient_push=0x7f070002;
        public static final int button_gradient_start=0x7f070000;
        public static final int text_colors=0x7f070005;
        public static final int upbar_gradient_end=0x7f070004;
        public static final int upbar_gradient_start=0x7f070003;
        public static final int CONFIG_WELCOME_BGCOLOR=0x7f070006;
    }
    public static final class dimen {
        public static final int welcome_button_height=0x7f060003;
        public static final int welcome_button_width=0x7f060002;
        public static final int welcome_logo_height=0x7f060001;
        public static final int welcome_logo_width=0x7f060000;
        public static final int welcome_space_size=0x7f060005;
        public static final int welcome_text_size=0x7f060004;
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int button_shape_live_video=0x7f020001;
        public static final int default_video_poster=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int launchbg=0x7f020004;
        public static final int logo=0x7f020005;
        public static final int menu_clear_cache=0x7f020006;
        public static final int menu_refresh=0x7f020007;
        public static final int menu_reporterror=0x7f020008;
        public static final int menu_servers=0x7f020009;
        public static final int menu_signout=0x7f02000a;
        public static final int upbar_shape=0x7f02000b;
    }
    public static final class id {
        public static final int blank_screen=0x7f0c0009;
        public static final int buttonBack=0x7f0c000d;
        public static final int buttonCapture=0x7f0c000f;
        public static final int buttonTakePicture=0x7f0c0011;
        public static final int buttonTakeVideo=0x7f0c0012;
        public static final int error_blocking=0x7f0c0005;
        public static final int error_blocking_description=0x7f0c0004;
        public static final int error_description=0x7f0c0007;
        public static final int error_ok=0x7f0c0008;
        public static final int error_screen=0x7f0c0006;
        public static final int error_screen_blocking=0x7f0c0003;
        public static final int fullscreen_custom_content=0x7f0c0000;
        public static final int launch_content=0x7f0c0002;
        public static final int main=0x7f0c000a;
        public static final int main_content=0x7f0c0001;
        public static final int mediabuttons=0x7f0c0010;
        public static final int menu_group_presignin=0x7f0c001b;
        public static final int menu_group_servers=0x7f0c001d;
        public static final int menu_group_signedin=0x7f0c0036;
        public static final int menu_refresh=0x7f0c0037;
        public static final int menu_refresh_presignin=0x7f0c0034;
        public static final int menu_reporterror=0x7f0c0039;
        public static final int menu_reporterror_presignin=0x7f0c0035;
        public static final int menu_resetsettings=0x7f0c0033;
        public static final int menu_servers=0x7f0c001c;
        public static final int menu_servers_custom=0x7f0c0032;
        public static final int menu_servers_server1=0x7f0c001e;
        public static final int menu_servers_server10=0x7f0c0027;
        public static final int menu_servers_server11=0x7f0c0028;
        public static final int menu_servers_server12=0x7f0c0029;
        public static final int menu_servers_server13=0x7f0c002a;
        public static final int menu_servers_server14=0x7f0c002b;
        public static final int menu_servers_server15=0x7f0c002c;
        public static final int menu_servers_server16=0x7f0c002d;
        public static final int menu_servers_server17=0x7f0c002e;
        public static final int menu_servers_server18=0x7f0c002f;
        public static final int menu_servers_server19=0x7f0c0030;
        public static final int menu_servers_server2=0x7f0c001f;
        public static final int menu_servers_server20=0x7f0c0031;
        public static final int menu_servers_server3=0x7f0c0020;
        public static final int menu_servers_server4=0x7f0c0021;
        public static final int menu_servers_server5=0x7f0c0022;
        public static final int menu_servers_server6=0x7f0c0023;
        public static final int menu_servers_server7=0x7f0c0024;
        public static final int menu_servers_server8=0x7f0c0025;
        public static final int menu_servers_server9=0x7f0c0026;
        public static final int menu_signout=0x7f0c0038;
        public static final int myimageview=0x7f0c000b;
        public static final int myvideoview=0x7f0c0015;
        public static final int progress_indicator=0x7f0c0013;
        public static final int surface=0x7f0c0014;
        public static final int textViewCameraName=0x7f0c000e;
        public static final int upbar=0x7f0c000c;
        public static final int welcome_learnmore_button=0x7f0c001a;
        public static final int welcome_learnmore_text=0x7f0c0019;
        public static final int welcome_logo=0x7f0c0016;
        public static final int welcome_signin_button=0x7f0c0018;
        public static final int welcome_singnin_text=0x7f0c0017;
    }
    public static final class integer {
        public static final int CONFIG_DOUBLE_BACK_TO_EXIT_TIMEOUT=0x7f090000;
        public static final int CONFIG_SELF_RESTART_DELAY=0x7f090001;
    }
    public static final class layout {
        public static final int custom_screen=0x7f030000;
        public static final int mjpeg_player_live=0x7f030001;
        public static final int video_loading_progress=0x7f030002;
        public static final int video_player=0x7f030003;
        public static final int video_player_live=0x7f030004;
        public static final int welcome_screen=0x7f030005;
    }
    public static final class menu {
        public static final int main_menu=0x7f0b0000;
    }
    public static final class raw {
        public static final int cacerts=0x7f040000;
    }
    public static final class string {
        public static final int STR_APP_NAME=0x7f050005;
        public static final int STR_DEFAULT_MENU_SERVER_VALUE=0x7f05002f;
        public static final int STR_ALERT_TOAST_CONFIRMEXIT=0x7f05003b;
        public static final int STR_BUTTON_DONE=0x7f05003c;
        public static final int STR_UNABLE_READ_VERSION=0x7f050030;
        public static final int STR_DONE=0x7f050032;
        public static final int STR_ERROR_SET_BASE_URL=0x7f050034;
        public static final int STR_ALERT_TOAST_TAKEVID=0x7f050035;
        public static final int STR_MENU_VERSION=0x7f050033;
        public static final int STR_ERROR_STARTUP=0x7f050038;
        public static final int STR_ERROR_UNABLE_TO_START_LOADING_VIDEO=0x7f05003a;
        public static final int STR_ERROR_EMPTY_SERVER_URL=0x7f05004b;
        public static final int STR_MENU_REFRESH=0x7f050039;
        public static final int STR_MENU_SETTINGS=0x7f050037;
        public static final int STR_MENU_SERVER1_VALUE=0x7f050007;
        public static final int STR_ERROR_HANDLE_MENU_CREATION=0x7f05003e;
        public static final int STR_APPLICATION_VERSION_LABEL=0x7f050064;
        public static final int STR_ERROR_UNABLE_TO_SHOW_CUSTOM_VIEW=0x7f05003f;
        public static final int STR_ERROR_UNABLE_TO_CHECK_NETWORK_CONNECTIONS=0x7f050042;
        public static final int STR_ERROR_DEFAULT_BLOCKING=0x7f050043;
        public static final int STR_MENU_SITES=0x7f050053;
        public static final int STR_ERROR_UNABLE_READ_DEVICE_SETTINGS=0x7f050040;
        public static final int STR_ERROR_HANDLE_MENU_SELECTION=0x7f050051;
        public static final int STR_ERROR_HANDLE_PAGE_FINISHED=0x7f05004f;
        public static final int STR_ERROR_UNABLE_TO_LOAD_WEBVIEW=0x7f05004c;
        public static final int STR_MENU_SERVER3_NAME=0x7f05000a;
        public static final int STR_MENU_SERVERS=0x7f05005b;
        public static final int STR_ERROR_CANNOT_CONNECT_TO_CAMERA=0x7f050052;
        public static final int STR_MENU_SERVER11_VALUE=0x7f05001b;
        public static final int STR_MENU_SERVER2_NAME=0x7f050008;
        public static final int STR_ALERT_TOAST_TAKEPIC=0x7f050062;
        public static final int STR_MENU_SERVER9_VALUE=0x7f050017;
        public static final int STR_MENU_SERVER18_VALUE=0x7f050029;
        public static final int STR_LOADING_VIDEO=0x7f050063;
        public static final int STR_URL_LOADING_DEFAULT=0x7f050036;
        public static final int STR_ERROR_UNABLE_TO_RESET_SETTINGS=0x7f05006c;
        public static final int STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER=0x7f050056;
        public static final int STR_MENU_SERVER15_NAME=0x7f050022;
        public static final int STR_UTILITIES_GENERIC_PROBLEM_MSG=0x7f050059;
        public static final int STR_ERROR_DEFAULT=0x7f05005d;
        public static final int STR_ERROR_UNABLE_TO_DISPLAY_PROGRESS_BAR=0x7f050044;
        public static final int STR_MENU_SERVER4_VALUE=0x7f05000d;
        public static final int STR_ALERT_START_SECURE_VIDEO=0x7f05005e;
        public static final int STR_MENU_SERVER6_NAME=0x7f050010;
        public static final int STR_MENU_SERVER12_NAME=0x7f05001c;
        public static final int STR_MENU_SERVER15_VALUE=0x7f050023;
        public static final int STR_MENU_SERVER8_VALUE=0x7f050015;
        public static final int STR_MENU_SERVER7_VALUE=0x7f050013;
        public static final int STR_BUTTON_CAPTURE=0x7f05003d;
        public static final int STR_ERROR_UNABLE_TO_PLAY_VIDEO=0x7f050049;
        public static final int STR_RECONNECTING=0x7f05004d;
        public static final int STR_MENU_SERVER8_NAME=0x7f050014;
        public static final int STR_ERROR_UNABLE_TO_PLAY_VIDEOSTREAM=0x7f050054;
        public static final int STR_CAMERA_CONNECTING_SECURELY=0x7f050058;
        public static final int STR_SETTINGS=0x7f05006a;
        public static final int STR_MENU_SERVER6_VALUE=0x7f050011;
        public static final int STR_ERROR_HANDLE_PAGE_ERROR=0x7f050046;
        public static final int STR_ESTABLISHING_CONNECTION=0x7f05006b;
        public static final int STR_MENU_SERVER16_NAME=0x7f050024;
        public static final int STR_ERROR_STARTUP_VIEW=0x7f05005c;
        public static final int STR_MENU_SERVER10_NAME=0x7f050018;
        public static final int STR_MENU_SERVERCUSTOM_NAME=0x7f05002e;
        public static final int STR_MENU_SERVER9_NAME=0x7f050016;
        public static final int STR_MENU_SIGNOUT=0x7f050045;
        public static final int STR_SERVER_URL=0x7f05005a;
        public static final int STR_PRIVACY_URL_ERROR=0x7f050061;
        public static final int STR_MENU_SERVER14_VALUE=0x7f050021;
        public static final int STR_MENU_SERVER17_NAME=0x7f050026;
        public static final int STR_MENU_SERVER11_NAME=0x7f05001a;
        public static final int STR_ERROR_UNABLE_TO_DISPLAY_ERROR=0x7f05004a;
        public static final int STR_ERROR_UNABLE_TO_CLEAR_ERROR=0x7f050031;
        public static final int STR_MENU_REPORTERROR=0x7f050065;
        public static final int STR_MENU_RESET=0x7f050041;
        public static final int STR_BUFFERING=0x7f050070;
        public static final int STR_WAITING_FOR_CAMERA=0x7f050047;
        public static final int STR_ERROR_UNABLE_TO_CLEAR_PROGRESS_BAR=0x7f050067;
        public static final int STR_BUTTON_OK=0x7f05006d;
        public static final int STR_MENU_SERVER14_NAME=0x7f050020;
        public static final int STR_MENU_SERVER3_VALUE=0x7f05000b;
        public static final int STR_BUTTON_WELCOME_LEARN_MORE_BTN_LABEL=0x7f050003;
        public static final int STR_MENU_SERVER16_VALUE=0x7f050025;
        public static final int STR_BUTTON_TRY_AGAIN=0x7f05006e;
        public static final int STR_BUTTON_CAPTURE_VIDEO_CLIP=0x7f050050;
        public static final int STR_MENU_SERVER1_NAME=0x7f050006;
        public static final int STR_MENU_SERVER20_NAME=0x7f05002c;
        public static final int STR_ERROR_UNABLE_TO_DOWNLOAD_VIDEO=0x7f050069;
        public static final int STR_ERROR_UNABLE_TO_CLEAR_LAUNCH_SCREEN=0x7f050068;
        public static final int STR_WELCOME_LEARN_MORE_URL=0x7f050004;
        public static final int STR_MENU_SERVER2_VALUE=0x7f050009;
        public static final int STR_MENU_SERVER18_NAME=0x7f050028;
        public static final int STR_VIDEO_PAUSED=0x7f050066;
        public static final int STR_MENU_SERVER5_VALUE=0x7f05000f;
        public static final int STR_ERROR_UNABLE_TO_PERSIST_APP_URL=0x7f05004e;
        public static final int STR_ERROR_UNABLE_TO_CONNECT_TO_INTERNET=0x7f050060;
        public static final int STR_BUTTON_WELCOME_SIGN_IN_BUTTTON_LABEL=0x7f050001;
        public static final int STR_MENU_SERVER19_NAME=0x7f05002a;
        public static final int STR_URL_SIGNING_OUT=0x7f05005f;
        public static final int STR_MENU_SERVER13_NAME=0x7f05001e;
        public static final int STR_ERROR_UNABLE_TO_HIDE_CUSTOM_VIEW=0x7f050057;
        public static final int STR_SERVER_URL_INSTRUCTIONS=0x7f050048;
        public static final int STR_MENU_SERVER5_NAME=0x7f05000e;
        public static final int STR_MENU_SERVER19_VALUE=0x7f05002b;
        public static final int STR_MENU_SERVER13_VALUE=0x7f05001f;
        public static final int STR_BUTTON_CAPTURE_TAKE_PICTURE=0x7f050055;
        public static final int STR_MENU_SERVER17_VALUE=0x7f050027;
        public static final int STR_WELCOME_LEARM_MORE_TXT=0x7f050002;
        public static final int STR_WELCOME_SIGN_IN_TEXT=0x7f050000;
        public static final int STR_MENU_SERVER7_NAME=0x7f050012;
        public static final int STR_MENU_SERVER4_NAME=0x7f05000c;
        public static final int STR_MENU_SERVER12_VALUE=0x7f05001d;
        public static final int STR_MENU_SERVER10_VALUE=0x7f050019;
        public static final int STR_MENU_SERVER20_VALUE=0x7f05002d;
        public static final int STR_ERROR_CAMERA_OFFLINE=0x7f05006f;
    }
    public static final class style {
        public static final int buttons_layout_style=0x7f0a0003;
        public static final int learnmore_layout_style=0x7f0a0001;
        public static final int main_layout_style=0x7f0a0002;
        public static final int signin_layout_style=0x7f0a0000;
    }
}
