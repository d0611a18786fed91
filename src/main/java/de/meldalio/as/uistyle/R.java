package de.meldalio.as.uistyle;

public final class R {
	public static final class attr {
		public static final int BU_0_5=0x7f0100fc;
		public static final int BU_0_75=0x7f0100fe;
		public static final int BU_1=0x7f0100ff;
		public static final int BU_10=0x7f01010b;
		public static final int BU_11=0x7f01010c;
		public static final int BU_12=0x7f01010d;
		public static final int BU_13=0x7f01010e;
		public static final int BU_14=0x7f01010f;
		public static final int BU_15=0x7f010110;
		public static final int BU_16=0x7f010111;
		public static final int BU_17=0x7f010112;
		public static final int BU_18=0x7f010113;
		public static final int BU_19=0x7f010114;
		public static final int BU_1_5=0x7f010100;
		public static final int BU_1_6=0x7f0100fb;
		public static final int BU_2=0x7f010101;
		public static final int BU_20=0x7f010115;
		public static final int BU_21=0x7f010116;
		public static final int BU_22=0x7f010117;
		public static final int BU_23=0x7f010118;
		public static final int BU_24=0x7f010119;
		public static final int BU_25=0x7f01011a;
		public static final int BU_26=0x7f01011b;
		public static final int BU_27=0x7f01011c;
		public static final int BU_28=0x7f01011d;
		public static final int BU_29=0x7f01011e;
		public static final int BU_2_3=0x7f0100fd;
		public static final int BU_2_5=0x7f010102;
		public static final int BU_3=0x7f010103;
		public static final int BU_30=0x7f01011f;
		public static final int BU_31=0x7f010120;
		public static final int BU_32=0x7f010121;
		public static final int BU_4=0x7f010104;
		public static final int BU_46=0x7f010122;
		public static final int BU_4_5=0x7f010105;
		public static final int BU_5=0x7f010106;
		public static final int BU_6=0x7f010107;
		public static final int BU_7=0x7f010108;
		public static final int BU_8=0x7f010109;
		public static final int BU_9=0x7f01010a;
		public static final int emptyColor=0x7f01008c;
		public static final int filledColor=0x7f01008d;
		public static final int fontType=0x7f0100fa;
		public static final int indeterminateColor=0x7f01008f;
		public static final int isChecked=0x7f01008a;
		public static final int outlineColor=0x7f01008e;
		public static final int thickness=0x7f010090;
		public static final int listItemHeight=0x7f010123;
		public static final int listItemHeightFiveSixths=0x7f010124;
		public static final int listItemHeightHalf=0x7f010127;
		public static final int listItemHeightQuarter=0x7f010128;
		public static final int listItemHeightSixth=0x7f010129;
		public static final int listItemHeightThreeQuarters=0x7f010125;
		public static final int listItemHeightTwelfth=0x7f01012a;
		public static final int listItemHeightTwoThirds=0x7f010126;
		public static final int textAppearanceTiny=0x7f01012b;
		public static final int textAppearanceTinyInverse=0x7f01012c;
		public static final int imageButtonStyleNoBackground=0x7f01012d;
	}
	public static final class drawable {
		public static final int a_workaround=0x7f020000;
		public static final int bu_grid=0x7f020066;
		public static final int button=0x7f020068;
		public static final int button_bar_background=0x7f020069;
		public static final int button_beveled_m_available=0x7f02006a;
		public static final int button_beveled_m_focus=0x7f02006b;
		public static final int button_beveled_m_functional_green_available=0x7f02006c;
		public static final int button_beveled_m_functional_green_focus=0x7f02006d;
		public static final int button_beveled_m_functional_green_taking_input=0x7f02006e;
		public static final int button_beveled_m_functional_green_unavailable=0x7f02006f;
		public static final int button_beveled_m_functional_magenta_available=0x7f020070;
		public static final int button_beveled_m_functional_magenta_focus=0x7f020071;
		public static final int button_beveled_m_functional_magenta_taking_input=0x7f020072;
		public static final int button_beveled_m_functional_magenta_unavailable=0x7f020073;
		public static final int button_beveled_m_functional_red_available=0x7f020074;
		public static final int button_beveled_m_functional_red_focus=0x7f020075;
		public static final int button_beveled_m_functional_red_taking_input=0x7f020076;
		public static final int button_beveled_m_functional_red_unavailable=0x7f020077;
		public static final int button_beveled_m_taking_input=0x7f020078;
		public static final int button_beveled_m_unavailable=0x7f020079;
		public static final int button_default=0x7f02007a;
		public static final int button_disabled=0x7f02007b;
		public static final int button_disabled_focused=0x7f02007c;
		public static final int button_flat=0x7f02007d;
		public static final int button_flat_available=0x7f02007e;
		public static final int button_flat_focus=0x7f02007f;
		public static final int button_flat_taking_input=0x7f020080;
		public static final int button_flat_unavailable=0x7f020081;
		public static final int button_focused=0x7f020082;
		public static final int button_green=0x7f020083;
		public static final int button_magenta=0x7f020084;
		public static final int button_magenta_grey=0x7f020085;
		public static final int button_old=0x7f020086;
		public static final int button_pressed=0x7f020087;
		public static final int button_red=0x7f020088;
		public static final int checkbox=0x7f02008b;
		public static final int checkbox_checked_default=0x7f02008c;
		public static final int checkbox_checked_disabled=0x7f02008d;
		public static final int checkbox_checked_disabled_focused=0x7f02008e;
		public static final int checkbox_checked_focused=0x7f02008f;
		public static final int checkbox_checked_pressed=0x7f020090;
		public static final int checkbox_unchecked_default=0x7f020092;
		public static final int checkbox_unchecked_disabled=0x7f020093;
		public static final int checkbox_unchecked_disabled_focused=0x7f020094;
		public static final int checkbox_unchecked_focused=0x7f020095;
		public static final int checkbox_unchecked_pressed=0x7f020096;
		public static final int checkmark=0x7f020097;
		public static final int checkmark_default=0x7f020098;
		public static final int checkmark_disabled=0x7f020099;
		public static final int close=0x7f02009c;
		public static final int collapsed=0x7f02009e;
		public static final int custom_dialog_background=0x7f0200a0;
		public static final int dashboard_button=0x7f0200a1;
		public static final int dashboard_button_activated=0x7f0200a2;
		public static final int dashboard_button_available=0x7f0200a3;
		public static final int dashboard_button_focused=0x7f0200a4;
		public static final int dashboard_button_pressed=0x7f0200a5;
		public static final int dialog_background=0x7f0200a7;
		public static final int dialog_bottom=0x7f0200a8;
		public static final int dialog_bottom_grey=0x7f0200a9;
		public static final int dialog_centre=0x7f0200aa;
		public static final int dialog_full=0x7f0200ab;
		public static final int dialog_top=0x7f0200ac;
		public static final int divider_horizontal_bottom_grey_1=0x7f0200ad;
		public static final int divider_horizontal_bottom_grey_2=0x7f0200ae;
		public static final int divider_horizontal_top_anthracite=0x7f0200af;
		public static final int divider_horizontal_top_grey_1=0x7f0200b0;
		public static final int edittext=0x7f0200c9;
		public static final int edittext_default=0x7f0200ca;
		public static final int edittext_focused=0x7f0200cb;
		public static final int expanded=0x7f0200cf;
		public static final int expander_group=0x7f0200d0;
		public static final int gradient_grey_1=0x7f0200d7;
		public static final int gradient_grey_1_img=0x7f0200d8;
		public static final int gradient_grey_2=0x7f0200d9;
		public static final int gradient_magenta=0x7f0200da;
		public static final int gradient_splashscreen=0x7f0200db;
		public static final int gradient_titlebar=0x7f0200dc;
		public static final int gradient_white=0x7f0200dd;
		public static final int grid=0x7f0200e0;
		public static final int header_microphone_action_bar=0x7f0200e2;
		public static final int header_overflow_action_bar=0x7f0200e3;
		public static final int ic_dialog_info=0x7f0200ec;
		public static final int list_button=0x7f020103;
		public static final int list_button_top=0x7f020104;
		public static final int list_divider=0x7f020105;
		public static final int list_selector_background=0x7f020107;
		public static final int list_selector_no_press=0x7f020108;
		public static final int radio_button=0x7f020117;
		public static final int radio_button_checked_default=0x7f020118;
		public static final int radio_button_checked_disabled=0x7f020119;
		public static final int radio_button_checked_focused=0x7f02011a;
		public static final int radio_button_checked_pressed=0x7f02011b;
		public static final int radio_button_unchecked_default=0x7f020126;
		public static final int radio_button_unchecked_disabled=0x7f020127;
		public static final int radio_button_unchecked_focused=0x7f020128;
		public static final int radio_button_unchecked_pressed=0x7f020129;
		public static final int rounded_white=0x7f020134;
		public static final int scrollbar_handle_horizontal=0x7f020135;
		public static final int scrollbar_handle_vertical=0x7f020136;
		public static final int seek_bar_slider=0x7f020137;
		public static final int seekbar_progress=0x7f02013c;
		public static final int slider_bar_bar=0x7f02013e;
		public static final int slider_bar_l_active_slider=0x7f02013f;
		public static final int slider_bar_l_focus_slider=0x7f020140;
		public static final int slider_bar_l_taking_input_slider=0x7f020141;
		public static final int slider_bar_progress=0x7f020142;
		public static final int stripe=0x7f02014b;
		public static final int teaser_background=0x7f02015f;
		public static final int telekom_loading_indicator=0x7f020160;
		public static final int telekom_spinner=0x7f020162;
		public static final int title_bar_background=0x7f020163;
		public static final int title_bar_shadow=0x7f020164;
	}
	public static final class color {
		public static final int anthracite=0x7f080070;
		public static final int black=0x7f080071;
		public static final int button_magenta_grey_text=0x7f0800a2;
		public static final int button_text=0x7f0800a3;
		public static final int gradient_anthracite_end=0x7f080073;
		public static final int gradient_anthracite_start=0x7f080074;
		public static final int gradient_green_end=0x7f080075;
		public static final int gradient_green_start=0x7f080076;
		public static final int gradient_grey_1_end=0x7f080077;
		public static final int gradient_grey_1_start=0x7f080078;
		public static final int gradient_grey_2_end=0x7f080079;
		public static final int gradient_grey_2_start=0x7f08007a;
		public static final int gradient_magenta_center=0x7f08007b;
		public static final int gradient_magenta_end=0x7f08007c;
		public static final int gradient_magenta_start=0x7f08007d;
		public static final int gradient_red_end=0x7f08007e;
		public static final int gradient_red_start=0x7f08007f;
		public static final int gradient_splashscreen_center=0x7f080080;
		public static final int gradient_splashscreen_end=0x7f080081;
		public static final int gradient_splashscreen_start=0x7f080082;
		public static final int gradient_title_end=0x7f080083;
		public static final int gradient_title_start=0x7f080084;
		public static final int gradient_white_center=0x7f080085;
		public static final int gradient_white_end=0x7f080086;
		public static final int gradient_white_start=0x7f080087;
		public static final int grey=0x7f080088;
		public static final int grey_1=0x7f080089;
		public static final int grey_2=0x7f08008a;
		public static final int grey_3=0x7f08008b;
		public static final int grey_4=0x7f08008c;
		public static final int grey_focused=0x7f08008d;
		public static final int grey_pressed=0x7f08008e;
		public static final int list_button_text=0x7f0800a6;
		public static final int list_divider=0x7f08008f;
		public static final int magenta=0x7f080095;
		public static final int primary_text=0x7f0800a7;
		public static final int primary_text_inverse=0x7f0800a8;
		public static final int silver=0x7f08009d;
		public static final int transparent=0x7f08009f;
		public static final int transparent_selector=0x7f0800a9;
		public static final int white=0x7f0800a0;
	}
	public static final class dimen {
		public static final int BU_0_25=0x7f090000;
		public static final int BU_0_5=0x7f090001;
		public static final int BU_0_75=0x7f090002;
		public static final int BU_1=0x7f090003;
		public static final int BU_10=0x7f090006;
		public static final int BU_11=0x7f090007;
		public static final int BU_12=0x7f090008;
		public static final int BU_13=0x7f090009;
		public static final int BU_14=0x7f09000a;
		public static final int BU_15=0x7f09000b;
		public static final int BU_16=0x7f09000c;
		public static final int BU_17=0x7f09000d;
		public static final int BU_18=0x7f09000e;
		public static final int BU_19=0x7f09000f;
		public static final int BU_1_25=0x7f090004;
		public static final int BU_1_5=0x7f090005;
		public static final int BU_1_6=0x7f090010;
		public static final int BU_2=0x7f090011;
		public static final int BU_20=0x7f090013;
		public static final int BU_21=0x7f090014;
		public static final int BU_22=0x7f090015;
		public static final int BU_23=0x7f090016;
		public static final int BU_24=0x7f090017;
		public static final int BU_25=0x7f090018;
		public static final int BU_26=0x7f090019;
		public static final int BU_27=0x7f09001a;
		public static final int BU_28=0x7f09001b;
		public static final int BU_29=0x7f09001c;
		public static final int BU_2_3=0x7f09001d;
		public static final int BU_2_5=0x7f090012;
		public static final int BU_3=0x7f09001e;
		public static final int BU_30=0x7f090020;
		public static final int BU_31=0x7f090021;
		public static final int BU_32=0x7f090022;
		public static final int BU_3_5=0x7f09001f;
		public static final int BU_4=0x7f090023;
		public static final int BU_46=0x7f090025;
		public static final int BU_4_5=0x7f090024;
		public static final int BU_5=0x7f090026;
		public static final int BU_5_5=0x7f090027;
		public static final int BU_6=0x7f090028;
		public static final int BU_6_5=0x7f090029;
		public static final int BU_7=0x7f09002a;
		public static final int BU_8=0x7f09002b;
		public static final int BU_9=0x7f09002c;
		public static final int SU_0_25=0x7f09002d;
		public static final int SU_0_5=0x7f09002e;
		public static final int SU_0_75=0x7f09002f;
		public static final int SU_1=0x7f090030;
		public static final int SU_10=0x7f090033;
		public static final int SU_11=0x7f090034;
		public static final int SU_14=0x7f090035;
		public static final int SU_15=0x7f090036;
		public static final int SU_16=0x7f090037;
		public static final int SU_1_25=0x7f090031;
		public static final int SU_1_5=0x7f090032;
		public static final int SU_2=0x7f090038;
		public static final int SU_2_5=0x7f090039;
		public static final int SU_3=0x7f09003a;
		public static final int SU_3_5=0x7f09003b;
		public static final int SU_4=0x7f09003c;
		public static final int SU_4_5=0x7f09003d;
		public static final int SU_5=0x7f09003e;
		public static final int SU_6=0x7f09003f;
		public static final int SU_6_5=0x7f090040;
		public static final int SU_7=0x7f090041;
		public static final int SU_8=0x7f090042;
		public static final int button_bar_height=0x7f090056;
		public static final int button_line_spacing=0x7f090057;
		public static final int button_line_spacing_extra=0x7f090058;
		public static final int button_text_size=0x7f090059;
		public static final int caption_line_spacing=0x7f09005a;
		public static final int caption_line_spacing_extra=0x7f09005b;
		public static final int caption_text_size=0x7f09005c;
		public static final int default_line_spacing=0x7f09005d;
		public static final int default_line_spacing_extra=0x7f09005e;
		public static final int default_text_size=0x7f09005f;
		public static final int list_item_height=0x7f09006b;
		public static final int list_item_height_five_sixths=0x7f09006c;
		public static final int list_item_height_half=0x7f09006d;
		public static final int list_item_height_quarter=0x7f09006e;
		public static final int list_item_height_sixth=0x7f09006f;
		public static final int list_item_height_three_quarters=0x7f090070;
		public static final int list_item_height_twelfth=0x7f090071;
		public static final int list_item_height_two_thirds=0x7f090072;
		public static final int page_title_line_spacing=0x7f090076;
		public static final int page_title_line_spacing_extra=0x7f090077;
		public static final int page_title_text_size=0x7f090078;
		public static final int scrollbar_size=0x7f09007f;
		public static final int seekbar_offset=0x7f090080;
		public static final int subline_line_spacing=0x7f090084;
		public static final int subline_line_spacing_extra=0x7f090085;
		public static final int subline_text_size=0x7f090086;
		public static final int tele_grotesk_text_size_100=0x7f090087;
		public static final int tele_grotesk_text_size_116=0x7f090088;
		public static final int tele_grotesk_text_size_133=0x7f090089;
		public static final int tele_grotesk_text_size_133_fixed=0x7f09008a;
		public static final int tele_grotesk_text_size_75=0x7f09008b;
		public static final int tele_grotesk_text_size_83=0x7f09008c;
		public static final int text_height_big=0x7f09008d;
		public static final int text_height_medium1=0x7f09008e;
		public static final int text_height_medium2=0x7f09008f;
		public static final int text_height_small=0x7f090090;
		public static final int text_size_100=0x7f090091;
		public static final int text_size_108=0x7f090092;
		public static final int text_size_116=0x7f090093;
		public static final int text_size_133=0x7f090094;
		public static final int text_size_150=0x7f090095;
		public static final int text_size_75=0x7f090096;
		public static final int text_size_83=0x7f090097;
	}
	public static final class id {
		public static final int bold=0x7f0a0084;
		public static final int button1=0x7f0a00bf;
		public static final int button2=0x7f0a00c0;
		public static final int close=0x7f0a00c1;
		public static final int custom_alert_dialog=0x7f0a00bd;
		public static final int half=0x7f0a0085;
		public static final int icon=0x7f0a0098;
		public static final int message=0x7f0a00be;
		public static final int normal=0x7f0a001b;
		public static final int page_header=0x7f0a00ec;
		public static final int title=0x7f0a0099;
		public static final int title_dashboard_button=0x7f0a013f;
		public static final int title_progress_indicator=0x7f0a0140;
		public static final int ultra=0x7f0a0086;
	}
	public static final class layout {
		public static final int custom_dialog=0x7f03001f;
		public static final int custom_dialog_stacked_buttons=0x7f030020;
		public static final int page_header=0x7f030031;
		public static final int page_header_without_divider=0x7f030032;
		public static final int preference=0x7f030050;
		public static final int progress_dialog=0x7f030051;
		public static final int telekom_progress_dialog=0x7f03005b;
		public static final int title_bar_activity=0x7f03005c;
		public static final int title_bar_activity_with_dashboard_button_and_telekom_progress=0x7f03005d;
		public static final int title_bar_activity_with_progress=0x7f03005e;
		public static final int title_bar_dialog=0x7f03005f;
	}
	public static final class styleable {
		public static final int[] CheckableLinearLayout={
			0x7f01008a
		};
		public static final int CheckableLinearLayout_isChecked = 0;
		public static final int[] GaugeView={
			0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f,
			0x7f010090
		};
		public static final int GaugeView_emptyColor = 0;
		public static final int GaugeView_filledColor = 1;
		public static final int GaugeView_indeterminateColor = 3;
		public static final int GaugeView_outlineColor = 2;
		public static final int GaugeView_thickness = 4;
		public static final int[] TeleTextView={
			0x7f0100fa
		};
		public static final int TeleTextView_fontType = 0;
		public static final int[] TelekomTheme={
			0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe,
			0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102,
			0x7f010103, 0x7f010104, 0x7f010105, 0x7f010106,
			0x7f010107, 0x7f010108, 0x7f010109, 0x7f01010a,
			0x7f01010b, 0x7f01010c, 0x7f01010d, 0x7f01010e,
			0x7f01010f, 0x7f010110, 0x7f010111, 0x7f010112,
			0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116,
			0x7f010117, 0x7f010118, 0x7f010119, 0x7f01011a,
			0x7f01011b, 0x7f01011c, 0x7f01011d, 0x7f01011e,
			0x7f01011f, 0x7f010120, 0x7f010121, 0x7f010122,
			0x7f010123, 0x7f010124, 0x7f010125, 0x7f010126,
			0x7f010127, 0x7f010128, 0x7f010129, 0x7f01012a,
			0x7f01012b, 0x7f01012c, 0x7f01012d
		};
		/**
		  @attr name de.meldalio.as.uistyle:BU_0_5
		*/
		public static final int TelekomTheme_BU_0_5 = 1;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_0_75
		*/
		public static final int TelekomTheme_BU_0_75 = 3;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_1
		*/
		public static final int TelekomTheme_BU_1 = 4;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_10
		*/
		public static final int TelekomTheme_BU_10 = 16;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_11
		*/
		public static final int TelekomTheme_BU_11 = 17;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_12
		*/
		public static final int TelekomTheme_BU_12 = 18;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_13
		*/
		public static final int TelekomTheme_BU_13 = 19;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_14
		*/
		public static final int TelekomTheme_BU_14 = 20;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_15
		*/
		public static final int TelekomTheme_BU_15 = 21;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_16
		*/
		public static final int TelekomTheme_BU_16 = 22;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_17
		*/
		public static final int TelekomTheme_BU_17 = 23;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_18
		*/
		public static final int TelekomTheme_BU_18 = 24;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_19
		*/
		public static final int TelekomTheme_BU_19 = 25;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_1_5
		*/
		public static final int TelekomTheme_BU_1_5 = 5;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_1_6
		*/
		public static final int TelekomTheme_BU_1_6 = 0;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_2
		*/
		public static final int TelekomTheme_BU_2 = 6;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_20
		*/
		public static final int TelekomTheme_BU_20 = 26;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_21
		*/
		public static final int TelekomTheme_BU_21 = 27;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_22
		*/
		public static final int TelekomTheme_BU_22 = 28;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_23
		*/
		public static final int TelekomTheme_BU_23 = 29;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_24
		*/
		public static final int TelekomTheme_BU_24 = 30;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_25
		*/
		public static final int TelekomTheme_BU_25 = 31;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_26
		*/
		public static final int TelekomTheme_BU_26 = 32;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_27
		*/
		public static final int TelekomTheme_BU_27 = 33;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_28
		*/
		public static final int TelekomTheme_BU_28 = 34;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_29
		*/
		public static final int TelekomTheme_BU_29 = 35;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_2_3
		*/
		public static final int TelekomTheme_BU_2_3 = 2;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_2_5
		*/
		public static final int TelekomTheme_BU_2_5 = 7;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_3
		*/
		public static final int TelekomTheme_BU_3 = 8;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_30
		*/
		public static final int TelekomTheme_BU_30 = 36;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_31
		*/
		public static final int TelekomTheme_BU_31 = 37;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_32
		*/
		public static final int TelekomTheme_BU_32 = 38;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_4
		*/
		public static final int TelekomTheme_BU_4 = 9;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_46
		*/
		public static final int TelekomTheme_BU_46 = 39;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_4_5
		*/
		public static final int TelekomTheme_BU_4_5 = 10;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_5
		*/
		public static final int TelekomTheme_BU_5 = 11;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_6
		*/
		public static final int TelekomTheme_BU_6 = 12;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_7
		*/
		public static final int TelekomTheme_BU_7 = 13;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_8
		*/
		public static final int TelekomTheme_BU_8 = 14;
		/**  
		  @attr name de.meldalio.as.uistyle:BU_9
		*/
		public static final int TelekomTheme_BU_9 = 15;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeight
		*/
		public static final int TelekomTheme_listItemHeight = 40;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightFiveSixths
		*/
		public static final int TelekomTheme_listItemHeightFiveSixths = 41;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightHalf
		*/
		public static final int TelekomTheme_listItemHeightHalf = 44;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightQuarter
		*/
		public static final int TelekomTheme_listItemHeightQuarter = 45;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightSixth
		*/
		public static final int TelekomTheme_listItemHeightSixth = 46;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightThreeQuarters
		*/
		public static final int TelekomTheme_listItemHeightThreeQuarters = 42;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightTwelfth
		*/
		public static final int TelekomTheme_listItemHeightTwelfth = 47;
		/**
		  @attr name de.meldalio.as.uistyle:listItemHeightTwoThirds
		*/
		public static final int TelekomTheme_listItemHeightTwoThirds = 43;
		/**
		  @attr name de.meldalio.as.uistyle:textAppearanceTiny
		*/
		public static final int TelekomTheme_textAppearanceTiny = 48;
		/**
		  @attr name de.meldalio.as.uistyle:textAppearanceTinyInverse
		*/
		public static final int TelekomTheme_textAppearanceTinyInverse = 49;
		/**
		  @attr name de.meldalio.as.uistyle:imageButtonStyleNoBackground
		*/
		public static final int TelekomTheme_imageButtonStyleNoBackground = 50;
	};
	public static final class style {
		public static final int AlertDialog=0x7f0e0004;
		public static final int TelekomActionBar=0x7f0e0020;
		public static final int TelekomActionButtonOverflow=0x7f0e00ed;
		public static final int TelekomDropDownNav=0x7f0e00ee;
		public static final int TelekomTheme=0x7f0e0021;
		public static final int TelekomTheme_Dialog_Alert=0x7f0e0022;
		public static final int TelekomTheme_Splash=0x7f0e0023;
		public static final int TelekomTheme_WithActionBar=0x7f0e0024;
		public static final int TelekomThemeBase=0x7f0e0025;
		public static final int TextAppearance=0x7f0e0026;
		public static final int TextAppearance_Inverse=0x7f0e004e;
		public static final int TextAppearance_Inverse_Large=0x7f0e004f;
		public static final int TextAppearance_Inverse_Medium=0x7f0e0050;
		public static final int TextAppearance_Inverse_Small=0x7f0e0051;
		public static final int TextAppearance_Inverse_Tiny=0x7f0e0052;
		public static final int TextAppearance_Large=0x7f0e0053;
		public static final int TextAppearance_LargeFixed=0x7f0e0054;
		public static final int TextAppearance_Medium=0x7f0e0055;
		public static final int TextAppearance_Small=0x7f0e0056;
		public static final int TextAppearance_Tiny=0x7f0e0057;
		public static final int Widget=0x7f0e0073;
		public static final int Widget_AbsListView=0x7f0e0074;
		public static final int Widget_Button=0x7f0e00c3;
		public static final int Widget_ButtonDialog=0x7f0e00c8;
		public static final int Widget_Button_Green=0x7f0e00c4;
		public static final int Widget_Button_Large=0x7f0e00c5;
		public static final int Widget_Button_Magenta=0x7f0e00c6;
		public static final int Widget_Button_Red=0x7f0e00c7;
		public static final int Widget_CompoundButton=0x7f0e00ca;
		public static final int Widget_CompoundButton_CheckBox=0x7f0e00cb;
		public static final int Widget_CompoundButton_RadioButton=0x7f0e00cc;
		public static final int Widget_DropDownList=0x7f0e00ef;
		public static final int Widget_EditText=0x7f0e00cd;
		public static final int Widget_ExpandableListView=0x7f0e00ce;
		public static final int Widget_ImageButton=0x7f0e00d0;
		public static final int Widget_ImageButton_NoBackground=0x7f0e00d1;
		public static final int Widget_ListView=0x7f0e00d2;
		public static final int Widget_TextView=0x7f0e00da;
		public static final int button_bar=0x7f0e00dc;
		public static final int button_bar_button=0x7f0e00dd;
		public static final int button_bar_button_vvm=0x7f0e00de;
		public static final int button_bar_gradient=0x7f0e00df;
		public static final int button_bar_no_side_padding=0x7f0e00e0;
		public static final int edit_text_label=0x7f0e00e1;
		public static final int edit_text_label_padding=0x7f0e00e2;
		public static final int edit_text_single=0x7f0e00e3;
		public static final int edit_text_single_padding=0x7f0e00e4;
		public static final int fixed_width_button=0x7f0e00e5;
		public static final int horizontal_divider=0x7f0e00e6;
		public static final int list_button=0x7f0e00e7;
		public static final int no_background=0x7f0e00e9;
		public static final int windowTitle=0x7f0e00ea;
		public static final int windowTitleBackground=0x7f0e00eb;
	}
}
