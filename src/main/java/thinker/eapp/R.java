package thinker.eapp;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int contents_text=0x7f060008;
        public static final int encode_view=0x7f060009;
        public static final int gray=0x7f060003;
        public static final int help_button_view=0x7f06000a;
        public static final int help_view=0x7f06000b;
        public static final int list_view=0x7f060002;
        public static final int main_bg=0x7f060000;
        public static final int orange=0x7f060004;
        public static final int registration_total_color=0x7f060006;
        public static final int result_image_border=0x7f06000c;
        public static final int result_minor_text=0x7f06000d;
        public static final int result_points=0x7f06000e;
        public static final int result_text=0x7f06000f;
        public static final int result_view=0x7f060010;
        public static final int sbc_header_text=0x7f060011;
        public static final int sbc_header_view=0x7f060012;
        public static final int sbc_layout_view=0x7f060014;
        public static final int sbc_list_item=0x7f060013;
        public static final int sbc_page_number_text=0x7f060015;
        public static final int sbc_snippet_text=0x7f060016;
        public static final int share_text=0x7f060017;
        public static final int share_view=0x7f060018;
        public static final int status_text=0x7f06001a;
        public static final int status_view=0x7f060019;
        public static final int transparent=0x7f06001b;
        public static final int transparent_background=0x7f060005;
        public static final int viewfinder_frame=0x7f06001c;
        public static final int viewfinder_laser=0x7f06001d;
        public static final int viewfinder_mask=0x7f06001e;
        public static final int white=0x7f060001;
        public static final int white_white=0x7f060007;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int backbutton=0x7f020001;
        public static final int bj=0x7f020002;
        public static final int camera_button=0x7f020003;
        public static final int da_marker_red=0x7f020004;
        public static final int edit=0x7f020005;
        public static final int expand=0x7f020006;
        public static final int grey_biaoge=0x7f020007;
        public static final int hidden=0x7f020008;
        public static final int imgborder_48=0x7f020009;
        public static final int input=0x7f02000a;
        public static final int kong=0x7f02000b;
        public static final int logo=0x7f02000c;
        public static final int map_switch_icon=0x7f02000d;
        public static final int playbutton=0x7f02000e;
        public static final int splash=0x7f02000f;
        public static final int sure=0x7f020010;
        public static final int textview=0x7f020011;
        public static final int tip_pointer_button=0x7f020012;
        public static final int tip_pointer_button_normal=0x7f020013;
        public static final int tip_pointer_button_selected=0x7f020014;
    }
    public static final class id {
        public static final int ImageButton=0x7f090012;
        public static final int LinearLayoutPoi=0x7f090010;
        public static final int LinearLayoutPopup=0x7f09000f;
        public static final int MapView=0x7f090003;
        public static final int PoiAddress=0x7f090011;
        public static final int back=0x7f090005;
        public static final int backButton=0x7f090014;
        public static final int backLayout=0x7f090004;
        public static final int backgroundLayout=0x7f09000b;
        public static final int button_sure=0x7f09000e;
        public static final int city_text=0x7f09000c;
        public static final int edit_search=0x7f09000d;
        public static final int expand=0x7f090009;
        public static final int expandLayout=0x7f090008;
        public static final int hidden=0x7f09000a;
        public static final int myImageView=0x7f090000;
        public static final int playButton=0x7f090018;
        public static final int progressBar1=0x7f090016;
        public static final int queding=0x7f090001;
        public static final int quxiao=0x7f090002;
        public static final int textLayout=0x7f090006;
        public static final int textview=0x7f090007;
        public static final int titleBar=0x7f090013;
        public static final int videoTitle=0x7f090015;
        public static final int videoView=0x7f090017;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int map=0x7f030001;
        public static final int popul=0x7f030002;
        public static final int videoplayer=0x7f030003;
    }
    public static final class string {
        public static final int action_push_request=0x7f070006;
        public static final int app_name=0x7f070001;
        public static final int appid=0x7f070000;
        public static final int long_huoqu_map=0x7f070007;
        public static final int msg_intent_failed=0x7f07000b;
        public static final int msg_share_subject_line=0x7f07000a;
        public static final int str_download_loading=0x7f070002;
        public static final int str_input_address_name=0x7f070008;
        public static final int str_loading_image=0x7f07000e;
        public static final int str_no_directory=0x7f07000f;
        public static final int str_no_directory_wenjian=0x7f070005;
        public static final int str_no_sdcard=0x7f070003;
        public static final int str_quit_photos=0x7f07000d;
        public static final int str_upload_photos=0x7f07000c;
        public static final int sure=0x7f070009;
        public static final int warning_device_memory_full=0x7f070004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080001;
        public static final int Translucent_Activity=0x7f080000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
    public static final class array {
        public static final int insert_picture=0x7f050000;
    }
}
