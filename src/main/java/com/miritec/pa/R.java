package com.miritec.pa;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int brand_accent = 2131099682;

    public static int brand_background = 2131099683;

    public static int brand_error = 2131099684;

    public static int brand_mascot = 2131099685;

    public static int brand_mascot_detail = 2131099686;

    public static int brand_mascot_mark = 2131099687;

    public static int brand_mascot_muted = 2131099688;

    public static int brand_mascot_rim = 2131099689;

    public static int brand_on_primary = 2131099690;

    public static int brand_outline = 2131099691;

    public static int brand_primary = 2131099692;

    public static int brand_success = 2131099693;

    public static int brand_surface = 2131099694;

    public static int brand_surface_alt = 2131099695;

    public static int brand_text = 2131099696;

    public static int brand_text_muted = 2131099697;

    public static int brand_warning = 2131099698;

    public static int brand_window = 2131099699;

    public static int ic_launcher_background = 2131099735;
  }

  public static final class drawable {
    private drawable() {}

    public static int cat_error_cat = 2131230818;

    public static int cat_error_detail = 2131230819;

    public static int cat_error_marks = 2131230820;

    public static int cat_error_muted = 2131230821;

    public static int cat_error_rim = 2131230822;

    public static int cat_excited_cat = 2131230823;

    public static int cat_excited_detail = 2131230824;

    public static int cat_excited_marks = 2131230825;

    public static int cat_excited_muted = 2131230826;

    public static int cat_excited_rim = 2131230827;

    public static int cat_idle_cat = 2131230828;

    public static int cat_idle_detail = 2131230829;

    public static int cat_idle_marks = 2131230830;

    public static int cat_idle_muted = 2131230831;

    public static int cat_idle_rim = 2131230832;

    public static int cat_listening_cat = 2131230833;

    public static int cat_listening_detail = 2131230834;

    public static int cat_listening_marks = 2131230835;

    public static int cat_listening_muted = 2131230836;

    public static int cat_listening_rim = 2131230837;

    public static int cat_offline_cat = 2131230838;

    public static int cat_offline_detail = 2131230839;

    public static int cat_offline_marks = 2131230840;

    public static int cat_offline_muted = 2131230841;

    public static int cat_offline_rim = 2131230842;

    public static int cat_ref = 2131230843;

    public static int cat_ref_head = 2131230844;

    public static int cat_ref_rim = 2131230845;

    public static int cat_sleeping_cat = 2131230846;

    public static int cat_sleeping_detail = 2131230847;

    public static int cat_sleeping_marks = 2131230848;

    public static int cat_sleeping_muted = 2131230849;

    public static int cat_sleeping_rim = 2131230850;

    public static int cat_speaking_cat = 2131230851;

    public static int cat_speaking_detail = 2131230852;

    public static int cat_speaking_marks = 2131230853;

    public static int cat_speaking_muted = 2131230854;

    public static int cat_speaking_rim = 2131230855;

    public static int cat_success_cat = 2131230856;

    public static int cat_success_detail = 2131230857;

    public static int cat_success_marks = 2131230858;

    public static int cat_success_muted = 2131230859;

    public static int cat_success_rim = 2131230860;

    public static int cat_thinking_cat = 2131230861;

    public static int cat_thinking_detail = 2131230862;

    public static int cat_thinking_marks = 2131230863;

    public static int cat_thinking_muted = 2131230864;

    public static int cat_thinking_rim = 2131230865;

    public static int cat_working_cat = 2131230866;

    public static int cat_working_detail = 2131230867;

    public static int cat_working_marks = 2131230868;

    public static int cat_working_muted = 2131230869;

    public static int cat_working_rim = 2131230870;

    public static int ic_arrow_up = 2131230894;

    public static int ic_back = 2131230895;

    public static int ic_calculator = 2131230896;

    public static int ic_calendar = 2131230897;

    public static int ic_camera = 2131230904;

    public static int ic_chevron = 2131230905;

    public static int ic_close = 2131230906;

    public static int ic_copy = 2131230907;

    public static int ic_ear_wave = 2131230908;

    public static int ic_history = 2131230909;

    public static int ic_home = 2131230910;

    public static int ic_launcher_ear_wave = 2131230911;

    public static int ic_launcher_ear_wave_monochrome = 2131230912;

    public static int ic_launcher_foreground = 2131230913;

    public static int ic_launcher_mist_background = 2131230914;

    public static int ic_launcher_monochrome = 2131230915;

    public static int ic_list = 2131230916;

    public static int ic_lock = 2131230917;

    public static int ic_logout = 2131230918;

    public static int ic_message = 2131230919;

    public static int ic_mic = 2131230920;

    public static int ic_more = 2131230921;

    public static int ic_music = 2131230922;

    public static int ic_note = 2131230923;

    public static int ic_person = 2131230924;

    public static int ic_search = 2131230925;

    public static int ic_send = 2131230926;

    public static int ic_settings = 2131230927;

    public static int ic_stat_cat = 2131230928;

    public static int ic_stop = 2131230929;

    public static int ic_sun = 2131230930;

    public static int ic_timer = 2131230931;

    public static int ic_tools = 2131230932;

    public static int ic_translate = 2131230933;

    public static int ic_video = 2131230934;

    public static int ic_wave = 2131230935;
  }

  public static final class font {
    private font() {}

    public static int ibm_plex_mono_regular = 2131296256;

    public static int ibm_plex_sans = 2131296257;

    public static int silkscreen_regular = 2131296258;

    public static int space_grotesk = 2131296259;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;
  }

  public static final class plurals {
    private plurals() {}

    public static int wait_hours = 2131689472;

    public static int wait_minutes = 2131689473;

    public static int wait_seconds = 2131689474;
  }

  public static final class string {
    private string() {}

    public static int address_help = 2131820571;

    public static int address_invalid = 2131820572;

    public static int address_label = 2131820573;

    public static int address_save = 2131820574;

    public static int ai_notice_accept = 2131820575;

    public static int ai_notice_cancel = 2131820576;

    public static int ai_notice_text = 2131820577;

    public static int ai_notice_title = 2131820578;

    public static int ai_off_note = 2131820579;

    public static int app_name = 2131820585;

    public static int appearance_dark = 2131820586;

    public static int appearance_light = 2131820587;

    public static int appearance_system = 2131820588;

    public static int ask_hint = 2131820589;

    public static int back = 2131820590;

    public static int button_add = 2131820591;

    public static int button_advanced = 2131820592;

    public static int button_ask = 2131820593;

    public static int button_cancel = 2131820594;

    public static int button_cancel_reminder = 2131820595;

    public static int button_check_connection = 2131820596;

    public static int button_clear_done = 2131820597;

    public static int button_delete = 2131820598;

    public static int button_delete_all = 2131820599;

    public static int button_delete_all_data = 2131820600;

    public static int button_delete_everything = 2131820601;

    public static int button_delete_list = 2131820602;

    public static int button_disconnect = 2131820603;

    public static int button_hide_advanced = 2131820604;

        public static int button_keep = 2131820605;

    public static int button_new_chat = 2131820606;

    public static int button_new_list = 2131820607;

    public static int button_new_memory = 2131820608;

    public static int button_new_note = 2131820609;

    public static int button_open_settings = 2131820610;

    public static int button_retry = 2131820611;

    public static int button_save = 2131820612;

    public static int button_set_up = 2131820613;

    public static int button_set_up_again = 2131820614;

    public static int button_undo = 2131820615;

    public static int cancel_reminder_question = 2131820623;

    public static int cat_ai_not_answering = 2131820624;

    public static int cat_all_set = 2131820625;

    public static int cat_bad_code = 2131820626;

    public static int cat_blocked = 2131820627;

    public static int cat_connecting = 2131820628;

    public static int cat_failed = 2131820629;

    public static int cat_listening = 2131820630;

    public static int cat_not_set_up = 2131820631;

    public static int cat_offline = 2131820632;

    public static int cat_quota = 2131820633;

    public static int cat_ready = 2131820634;

    public static int cat_sleeping = 2131820635;

    public static int cat_speaking = 2131820636;

    public static int cat_thinking = 2131820637;

    public static int cat_too_many = 2131820638;

    public static int cat_unreachable = 2131820639;

    public static int chat_empty_hint = 2131820640;

    public static int chat_empty_title = 2131820641;

    public static int chat_unsaved = 2131820642;

    public static int chip_ai_off = 2131820643;

    public static int chip_checking = 2131820644;

    public static int chip_not_checked = 2131820645;

    public static int chip_offline = 2131820646;

    public static int chip_online = 2131820647;

    public static int chip_setup_needed = 2131820648;

    public static int contact_allow = 2131820670;

    public static int contact_line = 2131820671;

    public static int contact_look_again = 2131820672;

    public static int contact_looking = 2131820673;

    public static int contact_needed = 2131820674;

    public static int contact_nobody = 2131820675;

    public static int contact_which = 2131820676;

    public static int copy = 2131820677;

    public static int day_missing = 2131820679;

    public static int day_title = 2131820680;

        public static int delete_all_question = 2131820684;

    public static int delete_all_warning = 2131820685;

    public static int delete_chat_label = 2131820686;

    public static int delete_chat_question = 2131820687;

    public static int delete_chat_warning = 2131820688;

    public static int delete_data_ai_stays_off = 2131820689;

    public static int delete_data_done = 2131820690;

    public static int delete_data_failed = 2131820691;

        public static int delete_data_hint = 2131820692;

    public static int delete_data_question = 2131820693;

    public static int delete_data_warning = 2131820694;

    public static int delete_list_question = 2131820695;

    public static int delete_list_warning = 2131820696;

    public static int delete_memories_question = 2131820697;

    public static int delete_memories_warning = 2131820698;

    public static int delete_memory_label = 2131820699;

    public static int delete_memory_question = 2131820700;

    public static int delete_memory_warning = 2131820701;

    public static int delete_note_label = 2131820702;

    public static int delete_note_question = 2131820703;

    public static int delete_note_warning = 2131820704;

    public static int delete_notes_question = 2131820705;

    public static int delete_notes_warning = 2131820706;

    public static int delete_past_reminders_question = 2131820707;

    public static int delete_past_reminders_warning = 2131820708;

    public static int delete_reminder_question = 2131820709;

    public static int delete_reminder_warning = 2131820710;

    public static int disconnect_question = 2131820711;

    public static int disconnect_warning = 2131820712;

        public static int failure_ai_not_answering = 2131820714;

    public static int failure_ai_off = 2131820715;

    public static int failure_blocked = 2131820716;

    public static int failure_interrupted = 2131820717;

    public static int failure_kept = 2131820718;

    public static int failure_not_set_up = 2131820719;

    public static int failure_other = 2131820720;

    public static int failure_quota = 2131820721;

    public static int failure_too_many = 2131820722;

    public static int failure_unreachable = 2131820723;

    public static int greeting_afternoon = 2131820737;

    public static int greeting_evening = 2131820738;

    public static int greeting_morning = 2131820739;

    public static int hands_free_channel = 2131820740;

    public static int hands_free_heard = 2131820741;

    public static int hands_free_heard_channel = 2131820742;

    public static int hands_free_heard_hint = 2131820743;

    public static int hands_free_listening = 2131820744;

    public static int hands_free_listening_hint = 2131820745;

    public static int hands_free_stop = 2131820746;

        public static int hint_ai_off = 2131820747;

    public static int hint_checking = 2131820748;

    public static int hint_not_checked = 2131820749;

    public static int hint_offline = 2131820750;

    public static int hint_online = 2131820751;

    public static int hint_setup_needed = 2131820752;

    public static int history_empty_hint = 2131820753;

    public static int history_empty_title = 2131820754;

    public static int history_not_deleted = 2131820755;

    public static int history_not_opened = 2131820756;

    public static int history_unreadable = 2131820757;

    public static int history_waiting = 2131820758;

    public static int home_finish_setup = 2131820759;

        public static int home_ideas_accent = 2131820760;

    public static int home_ideas_lead = 2131820761;

        public static int language_arabic = 2131820764;

    public static int language_english = 2131820765;

    public static int language_hindi = 2131820766;

    public static int language_hinglish = 2131820767;

    public static int language_urdu = 2131820768;

    public static int list_item_done = 2131820769;

    public static int list_item_hint = 2131820770;

    public static int list_item_open = 2131820771;

    public static int list_name_hint = 2131820772;

    public static int listening_stop = 2131820773;

        public static int lists_empty_hint = 2131820774;

    public static int lists_empty_title = 2131820775;

    public static int lists_not_changed = 2131820776;

    public static int lists_not_saved = 2131820777;

    public static int lists_note = 2131820778;

    public static int lists_unreadable = 2131820779;

    public static int local_only = 2131820780;

    public static int log_out = 2131820781;

        public static int memory_change = 2131820855;

    public static int memory_empty_hint = 2131820856;

    public static int memory_empty_title = 2131820857;

    public static int memory_hint = 2131820858;

    public static int memory_not_saved = 2131820859;

    public static int memory_private = 2131820860;

    public static int memory_secret_warning = 2131820861;

    public static int memory_too_long = 2131820862;

    public static int memory_unreadable = 2131820863;

    public static int menu_more = 2131820864;

    public static int message_hint = 2131820865;

    public static int messages_access_needed = 2131820866;

    public static int messages_access_on = 2131820867;

    public static int messages_allow_access = 2131820868;

    public static int messages_app_off = 2131820869;

    public static int messages_app_on = 2131820870;

    public static int messages_clear = 2131820871;

    public static int messages_intro = 2131820872;

    public static int messages_listener_label = 2131820873;

    public static int messages_no_apps = 2131820874;

    public static int messages_pick_apps = 2131820875;

    public static int messages_switch = 2131820876;

    public static int messages_waiting = 2131820877;

    public static int mic_label = 2131820878;

    public static int mic_stop = 2131820879;

    public static int new_orb = 2131820881;

    public static int note_change = 2131820883;

    public static int note_hint = 2131820884;

    public static int note_too_long = 2131820885;

    public static int notes_empty_hint = 2131820886;

    public static int notes_empty_title = 2131820887;

    public static int notes_not_saved = 2131820888;

    public static int notes_unreadable = 2131820889;

    public static int notice_disconnected = 2131820890;

    public static int notice_only_forgotten = 2131820891;

    public static int open_chat_label = 2131820892;

    public static int pa_said = 2131820893;

    public static int photo_choose = 2131820894;

    public static int photo_default_question = 2131820895;

    public static int photo_label = 2131820896;

    public static int photo_needs_ai = 2131820897;

    public static int photo_privacy = 2131820898;

    public static int photo_question_hint = 2131820899;

    public static int photo_reading = 2131820900;

    public static int photo_take = 2131820901;

    public static int photo_title = 2131820902;

    public static int photo_unreadable = 2131820903;

    public static int privacy_address = 2131820904;

    public static int privacy_contacts = 2131820905;

    public static int privacy_google = 2131820906;

    public static int privacy_local = 2131820907;

    public static int privacy_phone = 2131820908;

    public static int privacy_remember = 2131820909;

    public static int privacy_server = 2131820910;

    public static int privacy_voice = 2131820911;

    public static int provider_ai = 2131820912;

    public static int provider_practice = 2131820913;

    public static int quick_tools = 2131820914;

        public static int reminder_action_label = 2131820917;

    public static int reminder_missed_title = 2131820918;

    public static int reminder_title = 2131820919;

    public static int reminders_allow_notifications = 2131820920;

    public static int reminders_allow_on_time = 2131820921;

    public static int reminders_channel = 2131820922;

    public static int reminders_clear_past = 2131820923;

    public static int reminders_empty_hint = 2131820924;

    public static int reminders_empty_title = 2131820925;

    public static int reminders_inexact = 2131820926;

    public static int reminders_none_upcoming = 2131820927;

    public static int reminders_not_saved = 2131820928;

    public static int reminders_notifications_off = 2131820929;

    public static int reminders_past = 2131820930;

    public static int reminders_unreadable = 2131820931;

    public static int reminders_upcoming = 2131820932;

        public static int result_calling = 2131820933;

    public static int result_dismissed = 2131820934;

    public static int result_done = 2131820935;

    public static int result_failed = 2131820936;

    public static int result_no_app = 2131820937;

    public static int result_no_number = 2131820938;

    public static int result_not_found = 2131820939;

    public static int result_note_saved = 2131820940;

    public static int result_reminder_set = 2131820941;

    public static int result_sent = 2131820942;

    public static int result_several = 2131820943;

    public static int result_tap_call = 2131820944;

    public static int result_tap_send = 2131820945;

    public static int result_unconfirmed = 2131820946;

        public static int row_appearance = 2131820947;

    public static int row_privacy = 2131820948;

    public static int row_privacy_hint = 2131820949;

    public static int row_voice = 2131820950;

        public static int say_call = 2131820951;

    public static int say_cancelled = 2131820952;

    public static int say_confirm = 2131820953;

    public static int say_needs_contacts = 2131820954;

    public static int say_nobody = 2131820955;

    public static int say_several = 2131820956;

    public static int say_text = 2131820957;

    public static int say_whatsapp = 2131820958;

    public static int screen_chat = 2131820959;

    public static int screen_history = 2131820960;

    public static int screen_home = 2131820961;

    public static int screen_lists = 2131820962;

    public static int screen_memory = 2131820963;

    public static int screen_messages = 2131820964;

    public static int screen_notes = 2131820965;

    public static int screen_reminders = 2131820966;

    public static int screen_settings = 2131820967;

    public static int screen_setup = 2131820968;

    public static int screen_signin = 2131820969;

    public static int screen_tools = 2131820970;

        public static int send = 2131820973;

        public static int settings_ai = 2131820974;

    public static int settings_ai_off = 2131820975;

        public static int settings_ai_on = 2131820976;

    public static int settings_connection = 2131820977;

        public static int settings_delete = 2131820978;

    public static int settings_hands_free = 2131820979;

    public static int settings_hands_free_off = 2131820980;

    public static int settings_hands_free_on = 2131820981;

        public static int settings_privacy = 2131820982;

    public static int settings_voice = 2131820983;

        public static int settings_voice_off = 2131820984;

    public static int settings_voice_on = 2131820985;

    public static int setup_bad_code_hint = 2131820986;

    public static int setup_code_label = 2131820987;

    public static int setup_command = 2131820988;

    public static int setup_connect = 2131820989;

    public static int setup_connected_hint = 2131820990;

    public static int setup_connecting = 2131820991;

    public static int setup_done = 2131820992;

    public static int setup_failed_hint = 2131820993;

    public static int setup_intro = 2131820994;

    public static int setup_other_phones = 2131820995;

    public static int setup_skip = 2131820996;

    public static int setup_step_code = 2131820997;

    public static int setup_step_command = 2131820998;

    public static int setup_unreachable_hint = 2131820999;

    public static int signin_cancelled = 2131821000;

    public static int signin_create = 2131821001;

    public static int signin_done = 2131821002;

    public static int signin_done_first = 2131821003;

    public static int signin_email_button = 2131821004;

    public static int signin_email_label = 2131821005;

    public static int signin_email_taken = 2131821006;

    public static int signin_failed = 2131821007;

    public static int signin_forgot = 2131821008;

    public static int signin_google = 2131821009;

    public static int signin_intro = 2131821010;

    public static int signin_no_account = 2131821011;

    public static int signin_no_google_account = 2131821012;

    public static int signin_not_set_up = 2131821013;

    public static int signin_offline = 2131821014;

    public static int signin_or_email = 2131821015;

    public static int signin_password_hint = 2131821016;

    public static int signin_password_label = 2131821017;

    public static int signin_refused = 2131821018;

    public static int signin_reset_sent = 2131821019;

    public static int signin_send_again = 2131821020;

    public static int signin_too_many_tries = 2131821021;

    public static int signin_unreachable = 2131821022;

    public static int signin_use_code = 2131821023;

    public static int signin_verified = 2131821024;

    public static int signin_verify_body = 2131821025;

    public static int signin_verify_title = 2131821026;

    public static int signin_weak_password = 2131821027;

    public static int signin_working = 2131821028;

    public static int signin_wrong_details = 2131821029;

        public static int speak_now = 2131821031;

        public static int suggestion_do = 2131821036;

    public static int suggestion_expired = 2131821037;

    public static int suggestion_later = 2131821038;

    public static int suggestion_no = 2131821039;

    public static int suggestion_title = 2131821040;

    public static int suggestion_unusable = 2131821041;

    public static int suggestion_working = 2131821042;

    public static int title_ai_off = 2131821046;

    public static int title_checking = 2131821047;

    public static int title_not_checked = 2131821048;

    public static int title_offline = 2131821049;

    public static int title_online = 2131821050;

    public static int title_setup_needed = 2131821051;

    public static int tool_brief = 2131821052;

    public static int tool_brief_words = 2131821053;

    public static int tool_calculator = 2131821054;

    public static int tool_calculator_words = 2131821055;

    public static int tool_call_contact = 2131821056;

    public static int tool_create_calendar_event = 2131821057;

    public static int tool_create_note = 2131821058;

    public static int tool_create_reminder = 2131821059;

    public static int tool_lists = 2131821060;

    public static int tool_memory = 2131821061;

    public static int tool_messages = 2131821062;

    public static int tool_notes = 2131821063;

    public static int tool_open_app = 2131821064;

    public static int tool_open_navigation = 2131821065;

    public static int tool_photo = 2131821066;

    public static int tool_reminders = 2131821067;

    public static int tool_send_sms = 2131821068;

    public static int tool_set_alarm = 2131821069;

    public static int tool_set_timer = 2131821070;

    public static int tool_timer = 2131821071;

    public static int tool_timer_words = 2131821072;

    public static int tool_translate = 2131821073;

    public static int tool_translate_words = 2131821074;

    public static int tool_whatsapp_message = 2131821075;

    public static int try_music = 2131821078;

    public static int try_music_words = 2131821079;

    public static int try_plan = 2131821080;

    public static int try_plan_words = 2131821081;

    public static int try_summarize = 2131821082;

    public static int try_summarize_words = 2131821083;

    public static int try_youtube = 2131821084;

    public static int try_youtube_words = 2131821085;

    public static int view_all = 2131821086;

    public static int voice_again = 2131821087;

    public static int voice_failed = 2131821088;

    public static int voice_language_button = 2131821089;

    public static int voice_language_label = 2131821090;

    public static int voice_listening = 2131821091;

    public static int voice_maybe_sent = 2131821092;

    public static int voice_needs_internet = 2131821093;

    public static int voice_no_language = 2131821094;

    public static int voice_no_listener = 2131821095;

    public static int voice_no_permission = 2131821096;

    public static int voice_no_voice = 2131821097;

    public static int voice_not_heard = 2131821098;

    public static int voice_on_phone = 2131821099;

    public static int voice_phone_settings = 2131821100;

    public static int voice_stop_speaking = 2131821101;

    public static int voice_yes_or_no = 2131821102;

    public static int wordmark = 2131821103;

    public static int you_said = 2131821104;

    public static int your_day = 2131821105;
  }

  public static final class style {
    private style() {}

    public static int Theme_Pa = 2131886351;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 2132017152;

    public static int network_security_config = 2132017154;

    public static int photo_paths = 2132017155;
  }
}
