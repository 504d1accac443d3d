package jp.galrimex.bullet_free;

public final class R {
    public static final class array {
        public static final int bg_mode=0x7f060005;
        public static final int bg_mode_value=0x7f060006;
        public static final int element_type=0x7f060002;
        public static final int element_type_icon=0x7f060004;
        public static final int element_type_value=0x7f060003;
        public static final int mode=0x7f060000;
        public static final int mode_value=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg00=0x7f020000;
        public static final int button=0x7f020001;
        public static final int button_on=0x7f020002;
        public static final int color_icon=0x7f020003;
        public static final int crystal=0x7f020004;
        public static final int element00=0x7f020005;
        public static final int element01=0x7f020006;
        public static final int firefly=0x7f020007;
        public static final int folder=0x7f020008;
        public static final int folder_up=0x7f020009;
        public static final int free=0x7f02000a;
        public static final int gray_folder_up=0x7f02000b;
        public static final int grid=0x7f02000c;
        public static final int icon_base=0x7f02000d;
        public static final int image=0x7f02000e;
        public static final int kirakira=0x7f02000f;
        public static final int list=0x7f020010;
        public static final int number=0x7f020011;
        public static final int refresh=0x7f020012;
        public static final int refresh_on=0x7f020013;
        public static final int sd_card=0x7f020014;
        public static final int search=0x7f020015;
        public static final int search_on=0x7f020016;
        public static final int shadow=0x7f020017;
        public static final int soapbubble=0x7f020018;
        public static final int thumbnail=0x7f020019;
        public static final int type_a=0x7f02001a;
        public static final int type_b=0x7f02001b;
    }
    public static final class id {
        public static final int ad=0x7f07000b;
        public static final int back=0x7f070003;
        public static final int colorView=0x7f070006;
        public static final int directory=0x7f070002;
        public static final int grid_view=0x7f070004;
        public static final int icon=0x7f07000f;
        public static final int image=0x7f07000d;
        public static final int layout=0x7f07000c;
        public static final int layout_main=0x7f070000;
        public static final int nColor=0x7f070005;
        public static final int name=0x7f07000e;
        public static final int ng=0x7f070008;
        public static final int ok=0x7f070007;
        public static final int text0=0x7f070009;
        public static final int text1=0x7f07000a;
        public static final int toolbar=0x7f070001;
    }
    public static final class layout {
        public static final int activity_image=0x7f030000;
        public static final int border=0x7f030001;
        public static final int colorpicker=0x7f030002;
        public static final int dialog=0x7f030003;
        public static final int file_grid=0x7f030004;
        public static final int icon_row=0x7f030005;
        public static final int main=0x7f030006;
        public static final int preference=0x7f030007;
    }
    public static final class string {
        public static final int all_folder=0x7f05000a;
        public static final int all_image=0x7f050008;
        public static final int back=0x7f050004;
        public static final int bg_mode=0x7f050020;
        public static final int bg_mode_value=0x7f050040;
        public static final int bubble=0x7f050033;
        public static final int bubble_summary=0x7f050034;
        public static final int bullet=0x7f05003b;
        public static final int bullet_summary=0x7f05003c;
        public static final int concrete0=0x7f050024;
        public static final int crystal=0x7f050039;
        public static final int crystal_summary=0x7f05003a;
        public static final int description=0x7f05000d;
        public static final int element_blur=0x7f05001d;
        public static final int element_blur_summary=0x7f05001e;
        public static final int element_blur_summary_free=0x7f05001f;
        public static final int element_count=0x7f050017;
        public static final int element_count_summary=0x7f050018;
        public static final int element_scale=0x7f050019;
        public static final int element_scale_summary=0x7f05001a;
        public static final int element_speed=0x7f05001b;
        public static final int element_speed_summary=0x7f05001c;
        public static final int element_type=0x7f050013;
        public static final int element_type_summary=0x7f050014;
        public static final int element_type_value=0x7f05003e;
        public static final int element_variation_value=0x7f05003f;
        public static final int error_set_wallpaper=0x7f050002;
        public static final int fall=0x7f050012;
        public static final int firefly=0x7f050037;
        public static final int firefly_summary=0x7f050038;
        public static final int folder_up=0x7f050003;
        public static final int gradation=0x7f050021;
        public static final int gradation0=0x7f050025;
        public static final int gradation0_summary=0x7f050026;
        public static final int gradation1=0x7f050027;
        public static final int gradation1_summary=0x7f050028;
        public static final int image=0x7f050022;
        public static final int image_folder=0x7f050009;
        public static final int image_path=0x7f050029;
        public static final int image_path_summary=0x7f05002a;
        public static final int image_scroll=0x7f050023;
        public static final int kirakira=0x7f050031;
        public static final int kirakira_summary=0x7f050032;
        public static final int link=0x7f050030;
        public static final int menu_cancel=0x7f05002d;
        public static final int menu_purchase=0x7f05002e;
        public static final int menu_purchase_summary=0x7f05002f;
        public static final int mode=0x7f05000f;
        public static final int mode_summary=0x7f050010;
        public static final int mode_value=0x7f05003d;
        public static final int purchase=0x7f05002c;
        public static final int purchase_title=0x7f05002b;
        public static final int refresh=0x7f050005;
        public static final int scatter=0x7f050011;
        public static final int search=0x7f050006;
        public static final int search_mode=0x7f050007;
        public static final int set_wallpaper=0x7f050000;
        public static final int setting=0x7f050001;
        public static final int settings=0x7f05000e;
        public static final int soapbubble=0x7f050035;
        public static final int soapbubble_summary=0x7f050036;
        public static final int type_a=0x7f050015;
        public static final int type_b=0x7f050016;
        public static final int wallpaper_name=0x7f05000b;
        public static final int wallpaper_name_free=0x7f05000c;
    }
    public static final class xml {
        public static final int border=0x7f040000;
        public static final int button_silver=0x7f040001;
        public static final int refresh=0x7f040002;
        public static final int search=0x7f040003;
        public static final int setting=0x7f040004;
        public static final int setting_free=0x7f040005;
        public static final int setting_scatter=0x7f040006;
        public static final int wallpaper=0x7f040007;
    }
}
