/*
 * Names shared across the notification aggregation code, so that writers and readers agree on the
 * same keys. SHARED_PREFS_NAME_NOTIFICATION, KEY_RULE_TIMEOUT and KEY_LAST_REQUEST_RULE_TIME are
 * read together by NotificationRuleStore.isRuleExpired. The whitelist key and its default are read
 * by NotificationUtils.getWhiteListPackages. The broadcast action is sent by
 * NotificationUtils.notifyAggregateUpdate.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

public final class AggregationConstants {
    /**
     * Stored in the "CleanAndroid" preferences file, not in the file named by
     * SHARED_PREFS_NAME_NOTIFICATION.
     */
    public static final String KEY_NOTIFICATION_WHITE_LIST = "KEY_NOTIFICATION_WHITE_LIST";
    public static final String SHARED_PREFS_NAME_NOTIFICATION = "notification";
    public static final String KEY_RULE_TIMEOUT = "rule_timeout";
    public static final String KEY_LAST_REQUEST_RULE_TIME = "last_request_rule_time";
    /**
     * Broadcast action that notifyAggregateUpdate sends, limited to this app's own package.
     */
    public static final String UPDATE_AGGRATE_NOTIFICATION = "com.quameza.clean.memory.security.speed.action.UPDATE_AGGRATE_NOTIFICATION";
    /**
     * JSON array of package names, used only while no whitelist has been stored under
     * KEY_NOTIFICATION_WHITE_LIST. It must stay a valid JSON array of strings; if it does not,
     * getWhiteListPackages returns null instead of a set. The space after one comma is legal JSON,
     * and duplicate names would collapse in the resulting HashSet.
     */
    public static final String DEFAULT_NOTIFICATION_WHITE_LIST = "[\"codematics.universal.tv.remote.control\",\"com.amazon.kindle\",\"com.amazon.mp3\",\"com.android.chrome\",\"com.aol.mobile.aolapp\",\"com.apalon.myclockfree\",\"com.apple.android.music\",\"com.cnn.mobile.android.phone\",\"com.espn.score_center\",\"com.facebook.katana\",\"com.facebook.moments\",\"com.facebook.orca\",\"com.foxnews.android\",\"com.gau.go.launcherex.gowidget.weatherwidget\",\"com.google.android.apps.fireball\",\"com.google.android.apps.genie.geniewidget\",\"com.google.android.apps.messaging\",\"com.google.android.apps.photos\",\"com.google.android.apps.tachyon\",\"com.google.android.apps.youtube.music\",\"com.google.android.talk\",\"com.handmark.sportcaster\",\"com.hitwe.android\",\"com.imo.android.imoim\",\"com.instagram.android\",\"com.instagram.layout\",\"com.jb.gosms\",\"com.linkedin.android\",\"com.mobilesrepublic.appy\",\"com.oovoo\",\"com.pandora.android\",\"com.particlenews.newsbreak\",\"com.paypal.android.p2pmobile\",\"com.pinger.textfree\",\"com.podcast.podcasts\",\"com.reddit.frontpage\",\"com.scee.psxandroid\",\"com.sgiggle.production\",\"com.skype.raider\",\"com.snapchat.android\",\"com.spotify.music\",\"com.squareup.cash\",\"com.ss.android.article.master\",\"com.tencent.minihd.qq\",\"com.tencent.mm\",\"com.tencent.mobileqq\",\"com.tencent.mobileqqi\",\"com.tencent.qqlite\",\"com.truecaller\",\"com.twitter.android\",\"com.ubercab\",\"com.viber.voip\",\"com.weather.Weather\",\"com.whatsapp\",\"com.yahoo.mobile.client.android.mail\",\"com.zumobi.msnbc\",\"jp.naver.line.android\",\"kik.android\",\"org.telegram.messenger\",\"ru.mail\", \"com.microsoft.office.outlook\",\"com.contextlogic.wish\",\"com.ebay.mobile\",\"com.badoo.mobile\",\"com.pinterest\",\"de.web.mobile.android.mail\",\"com.pof.android\",\"com.walmart.android\",\"net.lovoo.android\",\"com.orange.mail.fr\",\"com.offerup\",\"co.happybits.marcopolo\",\"com.taggedapp\"]";
}
