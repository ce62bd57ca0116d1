package com.dorrobex.sdk.moduledemo;

public final class R {

	private R() {
	}

	public static final class string {

		private string() {
		}

		public static final int app_name = 0x7f0a0001;
		public static final int status_bar_notification_info_overflow = 0x7f0a0028;
	}

	public static final class layout {

		private layout() {
		}

		public static final int notification_action_tombstone = 0x7f080005;
		public static final int notification_action = 0x7f080004;
		public static final int notification_media_action = 0x7f080006;
		public static final int notification_media_cancel_action = 0x7f080007;
		public static final int notification_template_big_media_custom = 0x7f080009;
		public static final int notification_template_big_media_narrow_custom = 0x7f08000b;
		public static final int notification_template_big_media_narrow = 0x7f08000a;
		public static final int notification_template_big_media = 0x7f080008;
		public static final int notification_template_custom_big = 0x7f08000c;
		public static final int notification_template_icon_group = 0x7f08000d;
		public static final int notification_template_lines_media = 0x7f08000e;
		public static final int notification_template_media_custom = 0x7f080010;
		public static final int notification_template_media = 0x7f08000f;
		public static final int notification_template_part_chronometer = 0x7f080011;
		public static final int notification_template_part_time = 0x7f080012;
	}

	public static final class id {

		private id() {
		}

		public static final int chronometer = 0x7f060020;
		public static final int forever = 0x7f060043;
		public static final int info = 0x7f06004f;
		public static final int text2 = 0x7f0600cf;
		public static final int cancel_action = 0x7f06001c;
		public static final int text = 0x7f0600ce;
		public static final int right_side = 0x7f06006f;
		public static final int status_bar_latest_event_content = 0x7f06007e;
		public static final int action_image = 0x7f060008;
		public static final int action_divider = 0x7f060007;
		public static final int action_text = 0x7f06000a;
		public static final int end_padder = 0x7f060041;
		public static final int time = 0x7f0600d0;
		public static final int actions = 0x7f06000b;
		public static final int line3 = 0x7f060058;
		public static final int action0 = 0x7f060005;
		public static final int title = 0x7f0600d1;
		public static final int notification_main_column_container = 0x7f060061;
		public static final int icon_group = 0x7f06004c;
		public static final int notification_background = 0x7f06005f;
		public static final int right_icon = 0x7f06006e;
		public static final int normal = 0x7f06005e;
		public static final int icon = 0x7f06004b;
		public static final int media_actions = 0x7f06005a;
		public static final int async = 0x7f060012;
		public static final int blocking = 0x7f060019;
		public static final int notification_main_column = 0x7f060060;
		public static final int line1 = 0x7f060057;
		public static final int action_container = 0x7f060006;
		public static final int italic = 0x7f060051;
	}

	public static final class bool {

		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 0x7f020000;
	}

	public static final class integer {

		private integer() {
		}

		public static final int cancel_button_image_alpha = 0x7f070000;
		public static final int status_bar_notification_info_maxnum = 0x7f070002;
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int notification_tile_bg = 0x7f050015;
		public static final int notification_template_icon_low_bg = 0x7f050014;
		public static final int notification_template_icon_bg = 0x7f050013;
		public static final int notification_icon_background = 0x7f050012;
		public static final int notification_bg = 0x7f05000c;
		public static final int notification_bg_low_normal = 0x7f05000e;
		public static final int notification_action_background = 0x7f05000b;
		public static final int notification_bg_normal = 0x7f050010;
		public static final int notify_panel_notification_icon_bg = 0x7f050016;
		public static final int notification_bg_low = 0x7f05000d;
		public static final int notification_bg_low_pressed = 0x7f05000f;
		public static final int notification_bg_normal_pressed = 0x7f050011;
	}

	public static final class dimen {

		private dimen() {
		}

		public static final int notification_content_margin_start = 0x7f040010;
		public static final int notification_main_column_padding_top = 0x7f040013;
		public static final int notification_small_icon_background_padding = 0x7f040017;
		public static final int notification_media_narrow_margin = 0x7f040014;
		public static final int notification_right_icon_size = 0x7f040015;
		public static final int notification_large_icon_width = 0x7f040012;
		public static final int notification_small_icon_size_as_large = 0x7f040018;
		public static final int notification_big_circle_margin = 0x7f04000f;
		public static final int notification_right_side_padding_top = 0x7f040016;
		public static final int compat_control_corner_material = 0x7f040006;
		public static final int notification_subtext_size = 0x7f040019;
		public static final int compat_button_padding_horizontal_material = 0x7f040004;
		public static final int notification_action_icon_size = 0x7f04000d;
		public static final int notification_top_pad_large_text = 0x7f04001b;
		public static final int compat_button_padding_vertical_material = 0x7f040005;
		public static final int notification_action_text_size = 0x7f04000e;
		public static final int compat_button_inset_horizontal_material = 0x7f040002;
		public static final int notification_top_pad = 0x7f04001a;
		public static final int notification_large_icon_height = 0x7f040011;
		public static final int compat_button_inset_vertical_material = 0x7f040003;
	}

	public static final class color {

		private color() {
		}

		public static final int ripple_material_light = 0x7f03000e;
		public static final int primary_text_default_material_dark = 0x7f03000d;
		public static final int notification_icon_bg_color = 0x7f03000b;
		public static final int notification_material_background_media_default_color = 0x7f03000c;
		public static final int notification_action_color_filter = 0x7f03000a;
		public static final int secondary_text_default_material_light = 0x7f030010;
		public static final int secondary_text_default_material_dark = 0x7f03000f;
	}

	public static final class style {

		private style() {
		}

		public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0004;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0006;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0b000d;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b0007;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0b000b;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b0005;
		public static final int Widget_Compat_NotificationActionText = 0x7f0b000e;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0b0009;
		public static final int TextAppearance_Compat_Notification = 0x7f0b0003;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b000a;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0b0008;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b000c;
	}

	public static final class attr {

		private attr() {
		}

		public static final int fontProviderCerts = 0x7f01004a;
		public static final int fontProviderQuery = 0x7f01004e;
		public static final int fontStyle = 0x7f01004f;
		public static final int font = 0x7f010048;
		public static final int fontWeight = 0x7f010050;
		public static final int fontProviderPackage = 0x7f01004d;
		public static final int fontProviderFetchTimeout = 0x7f01004c;
		public static final int fontProviderAuthority = 0x7f010049;
		public static final int fontProviderFetchStrategy = 0x7f01004b;
	}

	public static final class styleable {

		private styleable() {
		}

		public static final int[] FontFamily = { 0x7f010049, 0x7f01004a, 0x7f01004b,
				0x7f01004c, 0x7f01004d, 0x7f01004e };
		public static final int FontFamilyFont_fontStyle = 1;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamilyFont_fontWeight = 2;
		public static final int FontFamilyFont_font = 0;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int[] FontFamilyFont = { 0x7f010048, 0x7f01004f,
				0x7f010050 };
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
	}
}
