/*
 * String constants shared by the game's notification code. They cover one general channel id,
 * seven numbered channel ids each paired with a display name, an intent action for the alarm
 * broadcast, and three status labels.
 */
package in.mellavo;

/**
 * Notification channels, the alarm broadcast action and the channel tracking labels.
 */
public class Constants {
    public static final String NOTIFICATION_CHANNEL = "in.WordSearch.WordBliss.notifications";
    /**
     * Channels 1 to 7 come in id and name pairs, so adding a channel means adding both constants
     * under the same number.
     */
    public static final String NOTIFICATION_CHANNEL_1 = "wordbliss_daily";
    public static final String NOTIFICATION_CHANNEL_1_NAME = "Daily Rewards";
    public static final String NOTIFICATION_CHANNEL_2 = "wordbliss_offers";
    public static final String NOTIFICATION_CHANNEL_2_NAME = "Offers";
    public static final String NOTIFICATION_CHANNEL_3 = "wordbliss_daily_puzzle";
    public static final String NOTIFICATION_CHANNEL_3_NAME = "Daily Puzzle";
    public static final String NOTIFICATION_CHANNEL_4 = "wordbliss_events";
    public static final String NOTIFICATION_CHANNEL_4_NAME = "Events";
    public static final String NOTIFICATION_CHANNEL_5 = "wordbliss_quests";
    public static final String NOTIFICATION_CHANNEL_5_NAME = "Quests";
    public static final String NOTIFICATION_CHANNEL_6 = "wordbliss_teams";
    public static final String NOTIFICATION_CHANNEL_6_NAME = "Teams";
    public static final String NOTIFICATION_CHANNEL_7 = "wordbliss_reminders";
    public static final String NOTIFICATION_CHANNEL_7_NAME = "Reminders";

    /**
     * A broadcast sent with this action reaches only receivers whose intent filter declares the
     * same string.
     */
    public static final String ALARM_RECEIVER = "in.WordSearch.WordBliss.ALARM_RECEIVER";

    public static final String CHANNEL_ACTIVE = "channel_active";
    public static final String CHANNEL_BLOCKED = "channel_blocked";
    public static final String GAME_BLOCKED = "game_blocked";
}
