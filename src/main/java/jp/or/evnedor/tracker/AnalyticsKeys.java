package jp.or.evnedor.tracker;

/**
 * Each value is the key string callers pass in. Renaming a constant changes nothing they use, but
 * editing a string changes the key itself.
 */
public class AnalyticsKeys {

    // PR変数
    // ユーザ定義
    public static final String PrDomainID = "pr_domain_id";                     // 【必須】 サイトID
    public static final String PrSite = "pr_site";                              // 【任意】 詳細なサイトID
    public static final String PrLayer1 = "pr_layer1";                          // 【必須】 「ページID」を数値化したもの
    public static final String PrLayer2 = "pr_layer2";                          // 【任意】 「チャンネルID」
    public static final String PrLayer3 = "pr_layer3";                          // 【基本任意】 「ページタイプID」（系列ID）
    public static final String PrLayer4 = "pr_layer4";                          // 【任意】 「ユウザ情報」
    public static final String PrActionID = "pr_action_id";                     // 【必須】 ユーザの行動
    public static final String PrPage = "pr_page";                              // 【必須】 ダイアログ名、ボタン名
    public static final String PrReferer = "pr_referer";                        // 【任意】 リファラ
    public static final String PrURL = "pr_url";                                // 【必須】 遷移先url
    public static final String PrURLAndParm = "pr_url_and_parm";                // 【任意】 リダイレクトを挟んだ最終的遷移点
    public static final String PrAdobeSdkVer = "pr_adobe_sdk_ver";              // 【任意】 Adobe SDKのバージョン
    public static final String PrSdrVer = "pr_sdr_ver";                         // 【任意】 SDRのバージョン
    public static final String PrPageTitle = "pr_page_title";                   // 【任意】 PageTitle
    public static final String PrSiteFind = "pr_site_find";                     // 【基本任意】 検索条件
    public static final String PrTrackingVer = "pr_tracking_ver";               // 【任意】 NHKTrackerのバージョン

    // EV変数
    // ユーザの任意の行動推移
    public static final String EvPage = "ev_page";                             // 【必須】 ダイアログ名、ボタン名
    public static final String EvLayer1 = "ev_layer1";                         // 【必須】 「ページID」を数値化したもの
    public static final String EvLayer2 = "ev_layer2";                         // 【任意】 「チャンネルID」
    public static final String EvLayer3 = "ev_layer3";                         // 【基本任意】 「ページタイプID」（系列ID）
    public static final String EvLayer4 = "ev_layer4";                         // 【任意】 「ユウザ情報」
    public static final String EvActionID = "ev_action_id";                    // 【必須】 ユーザの行動
    public static final String EvTimeYohbi = "ev_time_yohbi";                  // 【任意】 時間・曜日（時刻：17, 曜日：0:日,6:土）
    public static final String EvFindKeyword = "ev_find_keyword";              // 【基本任意】 検索キーワード
    public static final String EvCampaign = "ev_campaign";                     // 【任意】 キャンペーン
    public static final String EvPushPermit = "ev_push_permit";                // 【任意】 プッシュ
    public static final String EvPushCategory = "ev_push_category";            // 【基本任意】 プッシュカテゴリ

    // ctx変数
    public static final String CeAction = "ce_action";                          // 【必須】 ユーザの行動
    public static final String AcCeFind = "ce_find";                   // 【基本任意】 検索
    public static final String CePushUnsealed = "ce_push_unsealed";

    public static final String AcLogin = "login";                       // 【任意】 ログイン
    public static final String AcLogin2 = "login2";                     // 【任意】 自動ログイン
    public static final String AcLogout = "logout";                     // 【任意】 ログアウト
    /**
     * Holds the same string as CePushUnsealed, so the two constants compare equal.
     */
    public static final String AcCePushUnsealed = "ce_push_unsealed";   // 【任意】 プッシュ未読・既読
    public static final String NHKTrackerVersion = "4.0.0.0";           // NHKTrackerのバージョン
    // SDR、adobe解析用設定
    public static final String TrackingVersion = "v4.0.0.0";            // adobe解析のversion
    public static final String SDRVersion = "7.2.3";
}
