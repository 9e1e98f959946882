package com.app.pokktsdk;

/**
 * Wrapper class for resources.
 * 
 *
 */
public final class R {
	/**
	 * Wrapper class for the theme styles.
	 */
	public static final class style {
		public static int AppBaseTheme = 0x7f070000;
		public static int AppTheme = 0x7f070001;
	}

	/**
	 * Wrapper class for the String constants.
	 */
	public static final class string {
		public static int action_settings = 0x7f060001;
		public static int app_name = 0x7f060000;
		public static int video_duration = 0x7f060002;
		public static int video_skip_message = 0x7f060003;
	}

	/**
	 * Wrapper class for various layout files.
	 */
	public static final class layout {
		public static int banner_layout = 0x7f030000;
		public static int survey_layout = 0x7f030001;
		public static int video_layout = 0x7f030002;
		public static int web_layout = 0x7f030003;
	}

	/**
	 * Wrapper class for the various view IDs used in the resource file.
	 */
	public static final class id {
		public static int id_btn_skip = 0x7f050002;
		public static int id_cancel_button = 0x7f05000a;
		public static int id_closebutton = 0x7f050005;
		public static int id_imageview = 0x7f050004;
		public static int id_incent_text = 0x7f050009;
		public static int id_indeterminate_progress = 0x7f05000c;
		public static int id_progress = 0x7f050007;
		public static int id_progress_bar = 0x7f050008;
		public static int id_skiptext = 0x7f050003;
		public static int id_tvduration = 0x7f050001;
		public static int id_videoview = 0x7f050000;
		public static int id_web = 0x7f050006;
		public static int id_web_redirect = 0x7f05000b;
	}

	/**
	 * Wrapper class for the drawables of different resolution.
	 */
	public static final class drawable {
		public static int ic_launcher = 0x7f020000;

		public static int progress_bar = 0x7f020001;
	}

	/**
	 * Wrapper class for some dimensions used for e.g. margin values.
	 */
	public static final class dimen {

		public static int activity_horizontal_margin = 0x7f040000;
		public static int activity_vertical_margin = 0x7f040001;
	}

	/**
	 * Wrapper class for attributes.
	 */
	public static final class attr {
	}
}
