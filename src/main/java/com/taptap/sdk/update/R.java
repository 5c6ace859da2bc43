package com.taptap.sdk.update;

import com.quicksdk.apiadapter.quickgame.ActivityAdapter;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int tap_update_tips;
        public static final int tapupdate_bg_dialog_update;
        public static final int tapupdate_bg_download_progress;
        public static final int tapupdate_bg_loading;
        public static final int tapupdate_download_progress_bar;
        public static final int tapupdate_icon_close;
        public static final int tapupdate_icon_close_pressed;
        public static final int tapupdate_icon_download_speed;
        public static final int tapupdate_icon_download_speed_triangle;
        public static final int tapupdate_icon_error;
        public static final int tapupdate_icon_loading;
        public static final int tapupdate_icon_retry;
        public static final int tapupdate_selector_close_button;
        public static final int tapupdate_selector_func_button_negative;
        public static final int tapupdate_selector_func_button_positive;
        public static final int tapupdate_link_divider;

        private drawable() {
        }

        static {
            tap_update_tips = ActivityAdapter.getResId("tap_update_tips", "drawable");
            tapupdate_bg_dialog_update = ActivityAdapter.getResId("tapupdate_bg_dialog_update", "drawable");
            tapupdate_bg_download_progress = ActivityAdapter.getResId("tapupdate_bg_download_progress", "drawable");
            tapupdate_bg_loading = ActivityAdapter.getResId("tapupdate_bg_loading", "drawable");
            tapupdate_download_progress_bar = ActivityAdapter.getResId("tapupdate_download_progress_bar", "drawable");
            tapupdate_icon_close = ActivityAdapter.getResId("tapupdate_icon_close", "drawable");
            tapupdate_icon_close_pressed = ActivityAdapter.getResId("tapupdate_icon_close_pressed", "drawable");
            tapupdate_icon_download_speed = ActivityAdapter.getResId("tapupdate_icon_download_speed", "drawable");
            tapupdate_icon_download_speed_triangle = ActivityAdapter.getResId("tapupdate_icon_download_speed_triangle", "drawable");
            tapupdate_icon_error = ActivityAdapter.getResId("tapupdate_icon_error", "drawable");
            tapupdate_icon_loading = ActivityAdapter.getResId("tapupdate_icon_loading", "drawable");
            tapupdate_icon_retry = ActivityAdapter.getResId("tapupdate_icon_retry", "drawable");
            tapupdate_link_divider = ActivityAdapter.getResId("tapupdate_link_divider", "drawable");
            tapupdate_selector_close_button = ActivityAdapter.getResId("tapupdate_selector_close_button", "drawable");
            tapupdate_selector_func_button_negative = ActivityAdapter.getResId("tapupdate_selector_func_button_negative", "drawable");
            tapupdate_selector_func_button_positive = ActivityAdapter.getResId("tapupdate_selector_func_button_positive", "drawable");
        }
    }

    public static final class id {
        public static final int fl_root_container;
        public static final int flex_link_container;
        public static final int force_update_confirm;
        public static final int force_update_content;
        public static final int force_update_content_title;
        public static final int force_update_date;
        public static final int force_update_exit;
        public static final int force_update_game_version;
        public static final int force_update_root;
        public static final int iv_download_speed_triangle_1;
        public static final int iv_download_speed_triangle_2;
        public static final int iv_icon_retry;
        public static final int iv_loading;
        public static final int iv_request_error;
        public static final int iv_update_cancel;
        public static final int ll_download_container;
        public static final int ll_func_container;
        public static final int ll_progress_container;
        public static final int ll_ready_container;
        public static final int ll_retry;
        public static final int ll_speed_triangle;
        public static final int pb_download_progress;
        public static final int tips_container;
        public static final int tv_developer_info;
        public static final int tv_download_content_title;
        public static final int tv_download_speed;
        public static final int tv_error_tips;
        public static final int tv_func_button;
        public static final int tv_func_negative;
        public static final int tv_func_positive;
        public static final int tv_func_tips;
        public static final int tv_other_tips;
        public static final int tv_ready_tips;
        public static final int tv_update_title;
        public static final int update_error_dialog_cancel;
        public static final int update_error_dialog_retry;
        public static final int update_error_dialog_root_container;

        private id() {
        }

        static {
            fl_root_container = ActivityAdapter.getResId("fl_root_container", "id");
            flex_link_container = ActivityAdapter.getResId("flex_link_container", "id");
            force_update_confirm = ActivityAdapter.getResId("force_update_confirm", "id");
            force_update_content = ActivityAdapter.getResId("force_update_content", "id");
            force_update_content_title = ActivityAdapter.getResId("force_update_content_title", "id");
            force_update_date = ActivityAdapter.getResId("force_update_date", "id");
            force_update_exit = ActivityAdapter.getResId("force_update_exit", "id");
            force_update_game_version = ActivityAdapter.getResId("force_update_game_version", "id");
            force_update_root = ActivityAdapter.getResId("force_update_root", "id");
            iv_download_speed_triangle_1 = ActivityAdapter.getResId("iv_download_speed_triangle_1", "id");
            iv_download_speed_triangle_2 = ActivityAdapter.getResId("iv_download_speed_triangle_2", "id");
            iv_icon_retry = ActivityAdapter.getResId("iv_icon_retry", "id");
            iv_loading = ActivityAdapter.getResId("iv_loading", "id");
            iv_request_error = ActivityAdapter.getResId("iv_request_error", "id");
            iv_update_cancel = ActivityAdapter.getResId("iv_update_cancel", "id");
            ll_download_container = ActivityAdapter.getResId("ll_download_container", "id");
            ll_func_container = ActivityAdapter.getResId("ll_func_container", "id");
            ll_progress_container = ActivityAdapter.getResId("ll_progress_container", "id");
            ll_ready_container = ActivityAdapter.getResId("ll_ready_container", "id");
            ll_retry = ActivityAdapter.getResId("ll_retry", "id");
            ll_speed_triangle = ActivityAdapter.getResId("ll_speed_triangle", "id");
            pb_download_progress = ActivityAdapter.getResId("pb_download_progress", "id");
            tips_container = ActivityAdapter.getResId("tips_container", "id");
            tv_developer_info = ActivityAdapter.getResId("tv_developer_info", "id");
            tv_download_content_title = ActivityAdapter.getResId("tv_download_content_title", "id");
            tv_download_speed = ActivityAdapter.getResId("tv_download_speed", "id");
            tv_error_tips = ActivityAdapter.getResId("tv_error_tips", "id");
            tv_func_button = ActivityAdapter.getResId("tv_func_button", "id");
            tv_func_negative = ActivityAdapter.getResId("tv_func_negative", "id");
            tv_func_positive = ActivityAdapter.getResId("tv_func_positive", "id");
            tv_func_tips = ActivityAdapter.getResId("tv_func_tips", "id");
            tv_other_tips = ActivityAdapter.getResId("tv_other_tips", "id");
            tv_ready_tips = ActivityAdapter.getResId("tv_ready_tips", "id");
            tv_update_title = ActivityAdapter.getResId("tv_update_title", "id");
            update_error_dialog_cancel = ActivityAdapter.getResId("update_error_dialog_cancel", "id");
            update_error_dialog_retry = ActivityAdapter.getResId("update_error_dialog_retry", "id");
            update_error_dialog_root_container = ActivityAdapter.getResId("update_error_dialog_root_container", "id");
        }
    }

    public static final class layout {
        public static final int tapupdate_dialog_confrim;
        public static final int tapupdate_dialog_error;
        public static final int tapupdate_dialog_force_update;
        public static final int tapupdate_dialog_loading;
        public static final int tapupdate_dialog_update;

        static {
            tapupdate_dialog_confrim = ActivityAdapter.getResId("tapupdate_dialog_confrim", "layout");
            tapupdate_dialog_error = ActivityAdapter.getResId("tapupdate_dialog_error", "layout");
            tapupdate_dialog_force_update = ActivityAdapter.getResId("tapupdate_dialog_force_update", "layout");
            tapupdate_dialog_loading = ActivityAdapter.getResId("tapupdate_dialog_loading", "layout");
            tapupdate_dialog_update = ActivityAdapter.getResId("tapupdate_dialog_update", "layout");
        }

        private layout() {
        }
    }

    public static final class xml {
        public static final int tapupdate_file_provider;

        static {
            tapupdate_file_provider = ActivityAdapter.getResId("tapupdate_file_provider", "xml");
        }

        private xml() {
        }
    }
}
