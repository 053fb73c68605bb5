/*
 * Holds int values grouped into eleven nested holder classes, one per kind (anim, array, color,
 * drawable, font, id, layout, mipmap, string, style, xml), which other code reads as
 * AppResources.kind.name. No method computes or checks anything, so data flows one way, from these
 * static fields to whatever reads them. Every field is public, static and not final. This means
 * none is a compile-time constant, any code can overwrite one, and a reader gets whatever value is
 * current when it reads.
 */
package in.WordSearch.WordBliss;

/**
 * Final, and its only constructor is private, so it can be neither subclassed nor instantiated
 * from outside. It has no fields of its own and only qualifies the nested groups, as in
 * AppResources.color.white.
 */
public final class AppResources {
  /**
   * Private and empty. Every nested group below repeats this pattern, and nothing in this file
   * calls any of these constructors, so values are only ever read statically.
   */
  private AppResources() {}

  /**
   * Holds the smallest values in the file. Every value in each later group is larger than every
   * value in all groups above it, so the order of the nested classes matches the order of their
   * number ranges, from anim at 2130772011 up to xml at 2132082696.
   */
  public static final class anim {
    private anim() {}

    /**
     * Its initializer runs on the first read of any anim field, independently of the other nested
     * classes. Because the field is not final, a write from any code changes the value every later
     * reader sees in that class loader, and it cannot be used as a switch case label, which needs
     * a constant expression.
     */
    public static int quick_fade_in = 2130772011;

    public static int quick_fade_out = 2130772012;
  }

  /**
   * Values here are not contiguous: CountryCodes is 2130903040 but the next field is 2130903042,
   * and preloaded_fonts jumps from 2130903047 to 2130903050. No field can therefore be found by
   * adding an offset to another one.
   */
  public static final class array {
    private array() {}

    public static int CountryCodes = 2130903040;

    /**
     * The three build_ids fields sit on the consecutive values 2130903042 to 2130903044. The three
     * fonts_certs fields follow on 2130903045 to 2130903047. Nothing in this file depends on that
     * adjacency.
     */
    public static int com_google_firebase_crashlytics_build_ids_arch = 2130903042;

    public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903043;

    public static int com_google_firebase_crashlytics_build_ids_lib = 2130903044;

    public static int com_google_android_gms_fonts_certs = 2130903045;

    public static int com_google_android_gms_fonts_certs_dev = 2130903046;

    public static int com_google_android_gms_fonts_certs_prod = 2130903047;

    public static int preloaded_fonts = 2130903050;
  }

  /**
   * Thirteen values between 2131099711 (black) and 2131100467 (yellow). Only some neighbours are
   * adjacent, such as black and black_trans at 2131099711 and 2131099712, so each colour must be
   * referenced by its own field rather than derived.
   */
  public static final class color {
    private color() {}

    public static int black = 2131099711;

    public static int black_trans = 2131099712;

    public static int blue = 2131099714;

    public static int blue_trans = 2131099715;

    public static int flutter_bg_color = 2131099829;

    public static int green = 2131099832;

    public static int grey = 2131099833;

    public static int light_blue = 2131099866;

    public static int notif_logo_color = 2131100413;

    public static int transparent = 2131100457;

    /**
     * violet, white and yellow close the group on three consecutive values, 2131100465 to
     * 2131100467.
     */
    public static int violet = 2131100465;

    public static int white = 2131100466;

    public static int yellow = 2131100467;
  }

  /**
   * The largest group. Several names here also occur in other groups with different values, for
   * example close, daily_bonus, play and notif_icon. The group qualifier, not the bare name,
   * decides which value a reader gets.
   */
  public static final class drawable {
    private drawable() {}

    public static int awaits = 2131230881;

    public static int best_brain = 2131230883;

    public static int bg_dsb_big = 2131230884;

    public static int bg_dsb_small = 2131230885;

    public static int big_01 = 2131230886;

    public static int big_02 = 2131230887;

    public static int big_03 = 2131230888;

    public static int big_04 = 2131230889;

    public static int big_button = 2131230890;

    public static int big_button_check_now = 2131230891;

    public static int big_button_claim_now = 2131230892;

    /**
     * big_day1 to big_day7 run on consecutive values 2131230893 to 2131230899, and big_db_bg
     * follows at 2131230900. Code that picks one by day number still has to name each field,
     * because nothing here guarantees the run.
     */
    public static int big_day1 = 2131230893;

    public static int big_day2 = 2131230894;

    public static int big_day3 = 2131230895;

    public static int big_day4 = 2131230896;

    public static int big_day5 = 2131230897;

    public static int big_day6 = 2131230898;

    public static int big_day7 = 2131230899;

    public static int big_db_bg = 2131230900;

    public static int big_general = 2131230901;

    public static int blue_button = 2131231043;

    public static int blue_button_shadow = 2131231044;

    /**
     * box_day1 to box_day7 occupy 2131231050 to 2131231056, and box_day_generic comes straight
     * after at 2131231057.
     */
    public static int box_day1 = 2131231050;

    public static int box_day2 = 2131231051;

    public static int box_day3 = 2131231052;

    public static int box_day4 = 2131231053;

    public static int box_day5 = 2131231054;

    public static int box_day6 = 2131231055;

    public static int box_day7 = 2131231056;

    public static int box_day_generic = 2131231057;

    public static int brain_icon = 2131231058;

    public static int bulb = 2131231085;

    public static int bulb_small = 2131231086;

    public static int button_big = 2131231087;

    public static int button_shadow = 2131231088;

    public static int button_small = 2131231089;

    public static int chat_head_icon = 2131231091;

    public static int claim_now_btn = 2131231094;

    /**
     * The same name resolves to three different values by group: drawable.close is 2131231095,
     * id.close is 2131362091 and string.close is 2131886222.
     */
    public static int close = 2131231095;

    public static int closeicon = 2131231097;

    public static int compass_brain = 2131231140;

    public static int compass_word = 2131231141;

    public static int country_bus = 2131231143;

    public static int country_bus_small = 2131231144;

    public static int country_unlock = 2131231145;

    public static int country_unlock_small = 2131231146;

    /**
     * drawable.daily_bonus is 2131231147, while id.daily_bonus is 2131362145 and
     * string.daily_bonus is 2131886281. Swapping the group qualifier silently yields a different
     * int rather than a compile error.
     */
    public static int daily_bonus = 2131231147;

    public static int daily_bonus_new = 2131231148;

    public static int daily_quests_text_big = 2131231149;

    public static int daily_quests_text_small = 2131231150;

    public static int floating_close = 2131231254;

    public static int flutter_screen_loading = 2131231255;

    public static int free_hint = 2131231256;

    public static int free_letter = 2131231257;

    public static int friend_img = 2131231258;

    public static int game_icon = 2131231259;

    public static int game_icon_bg = 2131231260;

    public static int game_icon_bg_round = 2131231261;

    public static int game_icon_round = 2131231262;

    public static int game_icon_small = 2131231263;

    public static int general_icon = 2131231264;

    public static int gift = 2131231265;

    public static int gift_big = 2131231266;

    public static int gift_small = 2131231267;

    public static int gift_text = 2131231268;

    public static int hint = 2131231272;

    public static int hint_tile_empty = 2131231273;

    public static int holiday_text = 2131231274;

    public static int ic_launcher_background = 2131231326;

    public static int ic_launcher_foreground = 2131231327;

    public static int ic_launcher_round_background = 2131231328;

    public static int ic_launcher_round_foreground = 2131231329;

    public static int icon = 2131231351;

    public static int icon_bg = 2131231352;

    public static int icon_notif = 2131231353;

    public static int invite_win = 2131231368;

    public static int is_the_answer = 2131231369;

    public static int letter_hint_text = 2131231370;

    public static int letter_hint_text_small = 2131231371;

    public static int letter_tile_empty = 2131231372;

    public static int message_box = 2131231573;

    public static int notif_bg = 2131231609;

    public static int notif_bg_06 = 2131231610;

    public static int notif_bg_08 = 2131231611;

    public static int notif_bg_09 = 2131231612;

    public static int notif_bg_large = 2131231613;

    public static int notif_bg_small = 2131231614;

    public static int notif_brain_large_new = 2131231615;

    public static int notif_button_claim_large = 2131231616;

    public static int notif_button_claim_small = 2131231617;

    public static int notif_button_empty_large = 2131231618;

    public static int notif_button_empty_small = 2131231619;

    public static int notif_button_play_large = 2131231620;

    public static int notif_button_play_small = 2131231621;

    public static int notif_chapter_large = 2131231622;

    public static int notif_chapter_small = 2131231623;

    public static int notif_chapter_text_large = 2131231624;

    public static int notif_chapter_text_small = 2131231625;

    public static int notif_coin = 2131231626;

    public static int notif_complete_daily_quest_text_large = 2131231627;

    public static int notif_country_large = 2131231628;

    public static int notif_country_small = 2131231629;

    public static int notif_daily_bonus_ready_large = 2131231630;

    public static int notif_daily_bonus_ready_small = 2131231631;

    public static int notif_daily_bonus_ready_text_large = 2131231632;

    public static int notif_daily_bonus_ready_text_small = 2131231633;

    public static int notif_dailybonus = 2131231634;

    public static int notif_dailyquest_large = 2131231635;

    public static int notif_dailyquest_small = 2131231636;

    public static int notif_dailyquest_text_large = 2131231637;

    public static int notif_dailyquest_text_small = 2131231638;

    /**
     * The giftbox series covers eight days with four variants each, in the order large, small,
     * text_large, text_small. That gives 32 consecutive values from 2131231639 (day 1 large) to
     * 2131231670 (day 8 text_small). The other day-numbered series in this group (big_day,
     * small_day, box_day) stop at seven.
     */
    public static int notif_day_1giftbox_large = 2131231639;

    public static int notif_day_1giftbox_small = 2131231640;

    public static int notif_day_1giftbox_text_large = 2131231641;

    public static int notif_day_1giftbox_text_small = 2131231642;

    public static int notif_day_2giftbox_large = 2131231643;

    public static int notif_day_2giftbox_small = 2131231644;

    public static int notif_day_2giftbox_text_large = 2131231645;

    public static int notif_day_2giftbox_text_small = 2131231646;

    public static int notif_day_3giftbox_large = 2131231647;

    public static int notif_day_3giftbox_small = 2131231648;

    public static int notif_day_3giftbox_text_large = 2131231649;

    public static int notif_day_3giftbox_text_small = 2131231650;

    public static int notif_day_4giftbox_large = 2131231651;

    public static int notif_day_4giftbox_small = 2131231652;

    public static int notif_day_4giftbox_text_large = 2131231653;

    public static int notif_day_4giftbox_text_small = 2131231654;

    public static int notif_day_5giftbox_large = 2131231655;

    public static int notif_day_5giftbox_small = 2131231656;

    public static int notif_day_5giftbox_text_large = 2131231657;

    public static int notif_day_5giftbox_text_small = 2131231658;

    public static int notif_day_6giftbox_large = 2131231659;

    public static int notif_day_6giftbox_small = 2131231660;

    public static int notif_day_6giftbox_text_large = 2131231661;

    public static int notif_day_6giftbox_text_small = 2131231662;

    public static int notif_day_7giftbox_large = 2131231663;

    public static int notif_day_7giftbox_small = 2131231664;

    public static int notif_day_7giftbox_text_large = 2131231665;

    public static int notif_day_7giftbox_text_small = 2131231666;

    public static int notif_day_8giftbox_large = 2131231667;

    public static int notif_day_8giftbox_small = 2131231668;

    public static int notif_day_8giftbox_text_large = 2131231669;

    public static int notif_day_8giftbox_text_small = 2131231670;

    public static int notif_free_hint_large = 2131231671;

    public static int notif_free_hint_small = 2131231672;

    public static int notif_free_hint_text_large = 2131231673;

    public static int notif_free_hint_text_small = 2131231674;

    public static int notif_game_icon = 2131231675;

    public static int notif_general_hint_large = 2131231676;

    public static int notif_general_hint_small = 2131231677;

    public static int notif_general_hint_text_large = 2131231678;

    public static int notif_general_hint_text_small = 2131231679;

    public static int notif_icon = 2131231680;

    /**
     * Twelve consecutive values from 2131231681 to 2131231692. Each plain piggy icon is followed
     * at the next value by its _timer variant; for example, gold is 2131231687 and gold_timer is
     * 2131231688.
     */
    public static int notif_icon_piggy_basic = 2131231681;

    public static int notif_icon_piggy_basic_timer = 2131231682;

    public static int notif_icon_piggy_bronze = 2131231683;

    public static int notif_icon_piggy_bronze_timer = 2131231684;

    public static int notif_icon_piggy_emerald = 2131231685;

    public static int notif_icon_piggy_emerald_timer = 2131231686;

    public static int notif_icon_piggy_gold = 2131231687;

    public static int notif_icon_piggy_gold_timer = 2131231688;

    public static int notif_icon_piggy_ruby = 2131231689;

    public static int notif_icon_piggy_ruby_timer = 2131231690;

    public static int notif_icon_piggy_silver = 2131231691;

    public static int notif_icon_piggy_silver_timer = 2131231692;

    public static int notif_invite_large_new = 2131231693;

    public static int notif_puzzle_large = 2131231694;

    public static int notif_puzzle_small = 2131231695;

    public static int notif_puzzle_text_large = 2131231696;

    public static int notif_puzzle_text_small = 2131231697;

    public static int notif_spin_large = 2131231698;

    public static int notif_spin_small = 2131231699;

    public static int notif_spin_text_large = 2131231700;

    public static int notif_spin_text_small = 2131231701;

    public static int notif_spinner_large = 2131231702;

    public static int notif_spinner_large_new = 2131231703;

    public static int notif_spinner_large_new_opts = 2131231704;

    public static int notif_spinner_small = 2131231705;

    public static int notif_text_piggy_full_big = 2131231706;

    public static int notif_text_piggy_full_small = 2131231707;

    public static int notif_text_piggy_reset_big = 2131231708;

    public static int notif_text_piggy_reset_small = 2131231709;

    public static int notif_text_piggy_store_big = 2131231710;

    public static int notif_text_piggy_store_small = 2131231711;

    public static int notif_word_reveal_text_large = 2131231712;

    public static int notif_word_reveal_text_small = 2131231713;

    public static int notif_wordlogo = 2131231714;

    /**
     * drawable.play is 2131231734, distinct from id.play at 2131363028.
     */
    public static int play = 2131231734;

    public static int play_now_btn = 2131231735;

    public static int play_requests = 2131231736;

    public static int mellavo_logo = 2131231737;

    public static int push_notif_request_big_bg = 2131231741;

    public static int push_notif_request_small_bg = 2131231742;

    public static int puzzle = 2131231743;

    public static int small_01 = 2131231777;

    public static int small_02 = 2131231778;

    public static int small_03 = 2131231779;

    public static int small_04 = 2131231780;

    public static int small_button = 2131231781;

    public static int small_button_check_now = 2131231782;

    public static int small_button_claim_now = 2131231783;

    /**
     * small_day1 to small_day7 run on 2131231784 to 2131231790. They mirror big_day1 to big_day7
     * at a fixed distance of 891 (2131231784 minus 2131230893), but that distance is only an
     * observation about these values, not a rule any code here enforces.
     */
    public static int small_day1 = 2131231784;

    public static int small_day2 = 2131231785;

    public static int small_day3 = 2131231786;

    public static int small_day4 = 2131231787;

    public static int small_day5 = 2131231788;

    public static int small_day6 = 2131231789;

    public static int small_day7 = 2131231790;

    public static int small_db_bg = 2131231791;

    public static int small_general = 2131231792;

    public static int small_spinner = 2131231793;

    public static int small_spinner_opts = 2131231794;

    public static int spins_ready = 2131231795;

    public static int splash_screen = 2131231796;

    public static int splash_screen_loading = 2131231797;

    public static int stuck = 2131231798;

    public static int text01 = 2131231801;

    public static int text01_small = 2131231802;

    public static int text02 = 2131231803;

    public static int text02_small = 2131231804;

    public static int text03 = 2131231805;

    public static int text03_small = 2131231806;

    public static int text04 = 2131231807;

    public static int text04_small = 2131231808;

    public static int text_bg_small = 2131231809;

    public static int text_box = 2131231810;

    /**
     * The vip values continue the group's rising sequence from 2131231825 to 2131231842, with the
     * big and small crowns each on three consecutive values.
     */
    public static int vip_big_bg = 2131231825;

    public static int vip_big_crown1 = 2131231826;

    public static int vip_big_crown2 = 2131231827;

    public static int vip_big_crown3 = 2131231828;

    public static int vip_nsub_big1 = 2131231829;

    public static int vip_nsub_big2 = 2131231830;

    public static int vip_nsub_big3 = 2131231831;

    public static int vip_nsub_small1 = 2131231832;

    public static int vip_nsub_small2 = 2131231833;

    public static int vip_nsub_small3 = 2131231834;

    public static int vip_small_bg = 2131231835;

    public static int vip_small_crown1 = 2131231836;

    public static int vip_small_crown2 = 2131231837;

    public static int vip_small_crown3 = 2131231838;

    public static int vip_sub_big2 = 2131231839;

    public static int vip_sub_big3 = 2131231840;

    public static int vip_sub_small2 = 2131231841;

    public static int vip_sub_small3 = 2131231842;

    public static int word_hint_text = 2131231843;

    public static int word_hint_text_small = 2131231844;

    public static int word_wars_character = 2131231845;

    public static int word_wars_icon = 2131231846;

    /**
     * yellow_tile at 2131231847 is a drawable, unrelated to color.yellow at 2131100467 despite the
     * shared word.
     */
    public static int yellow_tile = 2131231847;

    public static int your_trip = 2131231848;
  }

  /**
   * The only group with a single field. roboto is 2131296256, which lies between the drawable and
   * id ranges like the rest of the ordering.
   */
  public static final class font {
    private font() {}

    public static int roboto = 2131296256;
  }

  /**
   * Contains several numbered runs. letter1 to letter7 sit at 2131362664 to 2131362670. tile1 to
   * tile7 sit at 2131363231 to 2131363237, with plain tile just before them at 2131363230.
   */
  public static final class id {
    private id() {}

    /**
     * Java names are case-sensitive, so id.Big_01 (2131361799) and drawable.big_01 (2131230886)
     * are separate fields with separate values.
     */
    public static int Big_01 = 2131361799;

    public static int Big_button = 2131361800;

    public static int Small_01 = 2131361821;

    public static int Small_button = 2131361822;

    public static int Text01 = 2131361825;

    public static int Text01_small = 2131361826;

    public static int bg_big = 2131361955;

    public static int bg_small = 2131361956;

    /**
     * big_day1_1 to big_day1_4 sit on 2131361957 to 2131361960 and are distinct from
     * drawable.big_day1 at 2131230893.
     */
    public static int big_day1_1 = 2131361957;

    public static int big_day1_2 = 2131361958;

    public static int big_day1_3 = 2131361959;

    public static int big_day1_4 = 2131361960;

    public static int bonus_amt = 2131362021;

    public static int bonus_info = 2131362022;

    public static int center = 2131362061;

    public static int center_tile = 2131362065;

    public static int chat_icon = 2131362072;

    public static int chat_icon_close = 2131362073;

    public static int close = 2131362091;

    public static int close_icon = 2131362095;

    public static int coins_won = 2131362100;

    public static int country_name = 2131362131;

    public static int country_unlock_1 = 2131362132;

    public static int country_unlock_2 = 2131362133;

    public static int country_unlock_3 = 2131362134;

    public static int country_unlock_4 = 2131362135;

    public static int country_unlock_small_1 = 2131362136;

    public static int country_unlock_small_2 = 2131362137;

    public static int country_unlock_small_3 = 2131362138;

    public static int country_unlock_small_4 = 2131362139;

    public static int daily_bonus = 2131362145;

    public static int friend = 2131362276;

    public static int friend_0 = 2131362277;

    public static int friend_1 = 2131362278;

    public static int friend_2 = 2131362279;

    public static int friend_3 = 2131362280;

    public static int hint_1 = 2131362304;

    public static int hint_2 = 2131362305;

    public static int hint_3 = 2131362306;

    public static int hint_small_1 = 2131362307;

    public static int hint_small_2 = 2131362308;

    public static int hint_small_3 = 2131362309;

    public static int iconBg = 2131362406;

    public static int imageView = 2131362417;

    public static int imageView2 = 2131362418;

    public static int imageView4 = 2131362419;

    public static int imageView5 = 2131362420;

    public static int imageView6 = 2131362421;

    public static int imageView7 = 2131362422;

    public static int image_1 = 2131362423;

    public static int image_2 = 2131362424;

    public static int invite = 2131362639;

    public static int invite_msg = 2131362640;

    public static int lets_play = 2131362663;

    public static int letter1 = 2131362664;

    public static int letter2 = 2131362665;

    public static int letter3 = 2131362666;

    public static int letter4 = 2131362667;

    public static int letter5 = 2131362668;

    public static int letter6 = 2131362669;

    public static int letter7 = 2131362670;

    public static int linearLayout = 2131362676;

    public static int linearLayout2 = 2131362677;

    public static int linearLayout3 = 2131362678;

    public static int linearLayout4 = 2131362679;

    public static int msg_box = 2131362927;

    public static int native_ad_desc = 2131362953;

    public static int native_ad_icon = 2131362954;

    public static int native_ad_title = 2131362955;

    public static int notif_bar = 2131362979;

    /**
     * id.notif_icon is 2131362980, while drawable.notif_icon is 2131231680. A reader must pick the
     * group that matches how it uses the value.
     */
    public static int notif_icon = 2131362980;

    public static int notif_icon1 = 2131362981;

    public static int notif_large_bg = 2131362982;

    public static int notif_large_button = 2131362983;

    public static int notif_large_icon = 2131362984;

    public static int notif_large_text = 2131362985;

    public static int notif_msg = 2131362986;

    public static int notif_preview = 2131362987;

    public static int notif_preview_1 = 2131362988;

    public static int notif_small_bg = 2131362989;

    public static int notif_small_button = 2131362990;

    public static int notif_small_icon = 2131362991;

    public static int notif_small_text = 2131362992;

    public static int play = 2131363028;

    public static int push_img = 2131363045;

    public static int push_img_small = 2131363046;

    public static int relativeLayout = 2131363051;

    public static int relativeLayout2 = 2131363052;

    public static int request_string = 2131363055;

    /**
     * rl0 to rl7 form eight consecutive values starting at index zero, 2131363064 to 2131363071,
     * unlike the other numbered runs here, which start at 1.
     */
    public static int rl0 = 2131363064;

    public static int rl1 = 2131363065;

    public static int rl2 = 2131363066;

    public static int rl3 = 2131363067;

    public static int rl4 = 2131363068;

    public static int rl5 = 2131363069;

    public static int rl6 = 2131363070;

    public static int rl7 = 2131363071;

    public static int small_day_1 = 2131363138;

    public static int small_day_2 = 2131363139;

    public static int small_day_3 = 2131363140;

    public static int small_day_4 = 2131363141;

    public static int spinner_info = 2131363154;

    public static int stuck_img = 2131363180;

    public static int textBox = 2131363210;

    public static int textView = 2131363216;

    public static int textView2 = 2131363217;

    public static int textView5 = 2131363218;

    public static int tile = 2131363230;

    public static int tile1 = 2131363231;

    public static int tile2 = 2131363232;

    public static int tile3 = 2131363233;

    public static int tile4 = 2131363234;

    public static int tile5 = 2131363235;

    public static int tile6 = 2131363236;

    public static int tile7 = 2131363237;

    public static int txt1 = 2131363267;

    public static int txt2 = 2131363268;

    public static int word_hint_1 = 2131363378;

    public static int word_hint_2 = 2131363379;

    public static int word_reveal = 2131363380;
  }

  /**
   * The layout values range from 2131558609 to 2131558957. Some names repeat names from drawable
   * or id with different values.
   */
  public static final class layout {
    private layout() {}

    public static int chat_head = 2131558609;

    public static int chat_head_close = 2131558610;

    public static int close_button = 2131558611;

    /**
     * layout.country_unlock is 2131558619, while drawable.country_unlock is 2131231145. Both
     * exist, so the qualifier decides.
     */
    public static int country_unlock = 2131558619;

    public static int country_unlock_small = 2131558620;

    public static int country_unlock_small_new = 2131558621;

    public static int dailybonus_day1_big = 2131558624;

    public static int dailybonus_day1_small = 2131558625;

    public static int dailybonus_day1_small_new = 2131558626;

    public static int dailybonus_day2_big = 2131558627;

    public static int dailybonus_generic_big = 2131558628;

    public static int generic_big = 2131558659;

    public static int generic_small = 2131558660;

    public static int generic_small_new = 2131558661;

    public static int letter_hint_large = 2131558689;

    public static int letter_hint_small = 2131558690;

    public static int letter_hint_small_new = 2131558691;

    /**
     * layout.msg_box is 2131558802 and id.msg_box is 2131362927. These are two unrelated ints that
     * share a name.
     */
    public static int msg_box = 2131558802;

    public static int native_ad_banner = 2131558833;

    public static int notif_badge = 2131558834;

    /**
     * layout.notif_brain_large_new is 2131558835, distinct from drawable.notif_brain_large_new at
     * 2131231615.
     */
    public static int notif_brain_large_new = 2131558835;

    public static int notif_compass = 2131558836;

    public static int notif_compass_small = 2131558837;

    public static int notif_country_large_new = 2131558838;

    public static int notif_country_small_new = 2131558839;

    public static int notif_daily_bonus_new = 2131558840;

    public static int notif_dailybonus = 2131558841;

    public static int notif_dailyquest = 2131558842;

    public static int notif_dailyquest_small = 2131558843;

    public static int notif_dailyquest_small_new = 2131558844;

    public static int notif_free_letter_6 = 2131558845;

    public static int notif_free_letter_7 = 2131558846;

    public static int notif_generic = 2131558847;

    public static int notif_generic_new = 2131558848;

    public static int notif_invite_large_new = 2131558849;

    public static int notif_invite_small_new = 2131558850;

    public static int notif_invitefriends = 2131558851;

    public static int notif_large = 2131558852;

    public static int notif_large_bliss = 2131558853;

    public static int notif_small = 2131558854;

    public static int notif_small_bliss = 2131558855;

    public static int notif_spinner = 2131558856;

    public static int notif_spinner_large = 2131558857;

    public static int notif_spinner_large_new = 2131558858;

    public static int notif_spinner_large_new_opts = 2131558859;

    public static int notif_word_reveal = 2131558860;

    public static int notif_word_reveal_6 = 2131558861;

    public static int notif_word_reveal_7 = 2131558862;

    public static int notif_word_small_new = 2131558863;

    public static int persistent_notif = 2131558881;

    public static int push_notif_format = 2131558900;

    public static int push_notif_small = 2131558901;

    public static int push_notif_small_wordwars = 2131558902;

    public static int push_notif_wordwars = 2131558903;

    public static int word_or_letter_hint_large = 2131558955;

    public static int word_or_letter_hint_small = 2131558956;

    public static int word_or_letter_hint_small_new = 2131558957;
  }

  /**
   * Three consecutive values, 2131689473 to 2131689475. mipmap.icon_notif (2131689475) is a
   * different value from drawable.icon_notif (2131231353).
   */
  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689473;

    public static int ic_launcher_round = 2131689474;

    public static int icon_notif = 2131689475;
  }

  /**
   * Holds only int values; as in every group, no text lives in these fields. lets_play, for
   * instance, is 2131886473 here but 2131362663 in id.
   */
  public static final class string {
    private string() {}

    public static int action_play = 2131886122;

    public static int app_name = 2131886130;

    public static int avail_welcome_back_gift = 2131886144;

    public static int avail_welcome_back_gift_title = 2131886145;

    public static int booster_notif_text = 2131886196;

    public static int brain_workout_full = 2131886199;

    public static int close = 2131886222;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886226;

    public static int compass_full = 2131886270;

    public static int cosmetics_reminder = 2131886274;

    public static int cosmetics_start = 2131886275;

    public static int d0_opts_notif_body = 2131886279;

    public static int d0_opts_notif_header = 2131886280;

    public static int daily_bonus = 2131886281;

    public static int daily_bonus1_floating = 2131886282;

    public static int daily_bonus2_floating = 2131886283;

    public static int daily_bonus_day1 = 2131886284;

    public static int daily_bonus_day2 = 2131886285;

    public static int daily_bonus_day3 = 2131886286;

    public static int daily_bonus_day4 = 2131886287;

    public static int daily_bonus_day5 = 2131886288;

    public static int daily_bonus_day6 = 2131886289;

    public static int daily_bonus_day7 = 2131886290;

    public static int daily_bonus_full = 2131886291;

    public static int daily_bonus_generic = 2131886292;

    public static int daily_bonus_reward = 2131886293;

    public static int daily_quest_expire = 2131886294;

    public static int default_channel_name = 2131886297;

    public static int default_web_client_id = 2131886302;

    public static int desc_text_1 = 2131886304;

    public static int desc_text_2 = 2131886305;

    public static int desc_text_3 = 2131886306;

    public static int dt_auto_update = 2131886308;

    public static int error_generic = 2131886327;

    public static int event_ending_soon_1 = 2131886329;

    public static int event_notif_can_overtake = 2131886330;

    public static int event_notif_continue = 2131886331;

    public static int event_notif_expire_1 = 2131886332;

    public static int event_notif_near_podium = 2131886333;

    public static int event_notif_overtake = 2131886334;

    public static int event_notif_podium = 2131886335;

    public static int facebook_app_id = 2131886394;

    public static int facebook_client_token = 2131886395;

    public static int feeling_lucky_full = 2131886404;

    public static int finish_trip_full = 2131886405;

    public static int firebase_database_url = 2131886406;

    public static int force_sync = 2131886409;

    public static int free_burst_hint_today = 2131886410;

    public static int free_hint_tap_reveal = 2131886411;

    public static int game_name = 2131886412;

    public static int gcm_defaultSenderId = 2131886413;

    public static int general_brain_workout = 2131886414;

    public static int getBonus = 2131886415;

    public static int get_hint = 2131886416;

    public static int google_api_key = 2131886418;

    public static int google_app_id = 2131886419;

    public static int google_crash_reporting_api_key = 2131886420;

    public static int google_storage_bucket = 2131886421;

    public static int invite_caps = 2131886456;

    public static int invite_win_full = 2131886457;

    /**
     * Each jig entry is followed at the next value by its _message entry: jig_1 is 2131886459,
     * jig_1_message is 2131886460, and so on up to jig_3_message at 2131886464.
     */
    public static int jig_1 = 2131886459;

    public static int jig_1_message = 2131886460;

    public static int jig_2 = 2131886461;

    public static int jig_2_message = 2131886462;

    public static int jig_3 = 2131886463;

    public static int jig_3_message = 2131886464;

    public static int jigsaw_event_image_progress_big = 2131886465;

    public static int jigsaw_event_image_progress_small = 2131886466;

    public static int jigsaw_event_progress1 = 2131886467;

    public static int jigsaw_event_progress2 = 2131886468;

    public static int lets_go = 2131886472;

    public static int lets_play = 2131886473;

    public static int lets_play_caps = 2131886474;

    public static int letter_hunt_Completionist = 2131886475;

    public static int letter_hunt_reminder = 2131886476;

    public static int letter_hunt_start = 2131886477;

    public static int letter_hunt_time_running = 2131886478;

    public static int letter_revealed_1_full = 2131886479;

    public static int letter_revealed_2_full = 2131886480;

    public static int letter_revealed_full = 2131886481;

    public static int magic_popup = 2131886505;

    public static int mediation = 2131886593;

    public static int new_puzzles = 2131886638;

    public static int new_puzzles_full = 2131886639;

    public static int no_ads_expiry = 2131886641;

    public static int no_ads_trial = 2131886642;

    public static int no_friends = 2131886645;

    public static int not_installed_googleplus = 2131886646;

    public static int not_installed_messenger = 2131886647;

    public static int not_installed_twtr = 2131886648;

    public static int not_installed_whatsapp = 2131886649;

    public static int notif_hint = 2131886652;

    public static int notif_invite = 2131886653;

    public static int notif_invite_big = 2131886654;

    public static int piggy_notif_piggy_full_big = 2131886675;

    public static int piggy_notif_piggy_full_small = 2131886676;

    public static int piggy_notif_piggy_reset_big = 2131886677;

    public static int piggy_notif_piggy_reset_small = 2131886678;

    public static int piggy_notif_piggy_store_big = 2131886679;

    public static int piggy_notif_piggy_store_small = 2131886680;

    public static int piggy_small_text = 2131886681;

    public static int project_id = 2131886686;

    /**
     * quo_1 and quo_2 follow the same pairing as the jig entries: 2131886691 and 2131886692 for
     * quo_1, and 2131886693 and 2131886694 for quo_2.
     */
    public static int quo_1 = 2131886691;

    public static int quo_1_message = 2131886692;

    public static int quo_2 = 2131886693;

    public static int quo_2_message = 2131886694;

    public static int quotes_event_completion = 2131886695;

    public static int quotes_event_loss_aversion = 2131886696;

    public static int ref_text = 2131886699;

    public static int spelling_bee_generic = 2131886736;

    public static int spins_ready_full = 2131886737;

    public static int team_action_item_notif_text = 2131886742;

    public static int team_chat_help_text = 2131886743;

    public static int team_claim_notif_text = 2131886744;

    public static int team_gift_receive_text = 2131886745;

    public static int treasure_hunt_event_notif_chest_claim = 2131886748;

    public static int treasure_hunt_event_notif_chest_close = 2131886749;

    public static int treasure_hunt_event_notif_chest_hunt = 2131886750;

    public static int treasure_hunt_event_notif_end = 2131886751;

    public static int treasure_hunt_event_notif_near_podium = 2131886752;

    public static int treasure_hunt_event_notif_podium = 2131886753;

    /**
     * In each tvt pair, the body value comes first and the header value second; for example,
     * tvt_event_end_body is 2131886754 and tvt_event_end_header is 2131886755.
     */
    public static int tvt_event_end_body = 2131886754;

    public static int tvt_event_end_header = 2131886755;

    public static int tvt_event_reminder_body = 2131886756;

    public static int tvt_event_reminder_header = 2131886757;

    public static int tvt_event_start_body = 2131886758;

    public static int tvt_event_start_header = 2131886759;

    public static int tvt_podium_rank_body = 2131886760;

    public static int tvt_podium_rank_header = 2131886761;

    public static int vip_notification_generic = 2131886766;
  }

  /**
   * Five widely spread values, from 2131951616 to 2131952281, so neighbouring styles are not
   * adjacent.
   */
  public static final class style {
    private style() {}

    public static int ActivityFadeAnimation = 2131951616;

    public static int NewFlutterTheme = 2131952002;

    public static int PopupFlutterTheme = 2131952021;

    public static int SplashTheme = 2131952123;

    public static int Theme_AppCompat_Light_NoActionBar_Launcher = 2131952281;
  }

  /**
   * The last and highest group, ending at 2132082696. That is still below Integer.MAX_VALUE
   * (2147483647), so every value in the file is a positive int and sorts the same whether it is
   * compared as signed or unsigned.
   */
  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132082695;

    public static int remote_config_defaults = 2132082696;
  }
}
