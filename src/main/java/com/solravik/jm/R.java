package com.solravik.jm;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int opaque_red = 0x7f040000;
		public static final int translucent_red = 0x7f040001;
		public static final int link_color = 0x7f040002;
		public static final int black = 0x7f040003;
		public static final int status_background = 0x7f040004;
		public static final int status_text = 0x7f040005;
		public static final int simiple_button_color = 0x7f040006;
		public static final int simple_text_color = 0x7f040007;
		public static final int body_background = 0x7f040008;
		public static final int gray_background = 0x7f040009;
		public static final int babyblue = 0x7f04000a;
		public static final int grayblack = 0x7f04000b;
		public static final int lightslategray = 0x7f04000c;
		public static final int grayblue = 0x7f04000d;
		public static final int blue = 0x7f04000e;
		public static final int touming = 0x7f04000f;
		public static final int darkgreen = 0x7f040011;
		public static final int green = 0x7f040010;
		public static final int grayyellow = 0x7f040012;
		public static final int red = 0x7f040013;
		public static final int white = 0x7f040014;
		public static final int graywhite = 0x7f040015;
		public static final int darkgray = 0x7f040016;
		public static final int brown = 0x7f040017;
		public static final int darkbrown = 0x7f040018;
		public static final int golden = 0x7f04001a;
		public static final int blackgolden = 0x7f040019;
		public static final int yellow2 = 0x7f04001c;
		public static final int back_to_month = 0x7f04001b;
		public static final int need_more_disable_bg = 0x7f04001d;
		public static final int gray = 0x7f04001e;
		public static final int simplegray = 0x7f04001f;
		public static final int to = 0x7f040020;
		public static final int cut_line_top = 0x7f040021;
		public static final int cut_line_bottom = 0x7f040022;
		public static final int gray_dark = 0x7f040023;
		public static final int gray_white = 0x7f040024;
		public static final int green_cell_bg = 0x7f040025;
		public static final int gray_text_color = 0x7f040026;
		public static final int transparent = 0x7f040027;
		public static final int blue_index = 0x7f040035;
		public static final int yellow_index = 0x7f040034;
		public static final int green_index = 0x7f040033;
		public static final int gray_index = 0x7f040032;
		public static final int orange_index = 0x7f040036;
		public static final int rs_yellow = 0x7f040038;
		public static final int yellow = 0x7f040037;
		public static final int color_zaizhu = 0x7f040028;
		public static final int color_lishi = 0x7f040029;
		public static final int color_suoding = 0x7f04002a;
		public static final int color_yuding = 0x7f04002b;
		public static final int color_d_zaizhu = 0x7f04002c;
		public static final int color_d_lishi = 0x7f04002d;
		public static final int color_d_suoding = 0x7f04002e;
		public static final int color_d_yuding = 0x7f04002f;
		public static final int color_kongbai = 0x7f040030;
		public static final int black_trans = 0x7f040031;
	}

	public static final class drawable {
		public static final int jm_start = 0x7f020000;
		public static final int solravik_ly = 0x7f020001;
		public static final int welcome = 0x7f020002;
		public static final int welcome_green_bg = 0x7f020003;
		public static final int welcome_logo_ly = 0x7f020004;
	}

	public static final class id {
		public static final int line_index_wel = 0x7f070000;
		public static final int img_index_solravik = 0x7f070001;
		public static final int line_index_webview = 0x7f070002;
		public static final int wbview_index_main = 0x7f070003;
	}

	public static final class layout {
		public static final int index = 0x7f030000;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int index_page = 0x7f050001;
		public static final int app_version = 0x7f050002;
		public static final int app_url = 0x7f050003;
		public static final int exit_msg = 0x7f050004;
		public static final int sure = 0x7f050005;
		public static final int cancel = 0x7f050006;
		public static final int info = 0x7f050007;
		public static final int request_failed = 0x7f050008;
		public static final int news_title = 0x7f050009;
		public static final int news_version = 0x7f05000a;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
	}
}
