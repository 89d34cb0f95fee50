/*
 * Integer result codes passed to the session callbacks, where the shown tasks produce Success,
 * ResponseStatusError and ConnectionError, and the manager adds PamarametorError.
 */
package jp.co.calrotec.framework.net;

public class HttpSessionResult {
	
	/** 成功 */
	public static final int Success				= 0;		
	
	/** フォーマットエラー */
	public static final int FormatError			= 1;
	
	/** レスポンスエラー */
	public static final int ResponseStatusError	= 2;
	
	/** 接続エラー */
	public static final int ConnectionError		= 3;
	
	/** パラメータエラー */
	public static final int PamarametorError	= 4;

	/** 
	 * サービス中止中(サービスが行われていない期間)
	 */
	public static final int ServiceIsSuspended	= 5;

	/** 
	 *サービス終了(サービスが永久に利用できない)
	 */
	public static final int ServiceIsStopped	= 6;	

	/**
	 * アプリのバージョンが古い(ストアへのアップデートを促す)
	 */
	public static final int VersionError = 7;		
}
