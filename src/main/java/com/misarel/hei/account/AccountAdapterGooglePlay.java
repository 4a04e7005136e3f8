/*
 * Signs the player in to Google Play Games and wraps the leaderboard and achievement clients.
 * login first checks Play services and the web client ID, then tries a silent sign-in, and falls
 * back to the sign-in screen launched with RC_SIGN_IN. The host activity must forward its results
 * to onActivityResult, which turns the returned account into a login or a failure. Successful
 * paths go through currentPlayerInfo, which adds the Games player ID before calling onLogin. The
 * static loginCallback, the client, the options, the last account and the silentSignIn flag are
 * shared across these steps, so logout and the games calls depend on state left by login.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.pay.PayAdapterGooglePlay;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAdapterGooglePlay extends AccountAdapterBase {
	private static final String TAG = "[AccountAdapterGooglePlay] ";

	/**
	 * The request codes must stay distinct, because onActivityResult uses them to tell a sign-in
	 * result from a leaderboard or achievement screen closing.
	 */
	public static final int RC_SIGN_IN = 2001;//登录回调
	public static final int RC_CODE_ACHIEVEMENT = 2002;//成就回调
	public static final int RC_CODE_LEADERBOARD = 2003;//排行榜回调
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2004;
	/**
	 * Static and replaced on every login. onActivityResult and the async listeners ignore results
	 * while it is null.
	 */
	public static ChannelSDKLoginCallback loginCallback;


	private GoogleSignInClient mGoogleSignInClient;
	private GoogleSignInOptions signInOptions;
	private GoogleSignInAccount account;
	/**
	 * Set only after a silent sign-in succeeds. It lets a failed player lookup fall back to the
	 * sign-in screen once, instead of failing outright.
	 */
	private boolean silentSignIn = false;

	@Override
	public boolean isLoggin(Context activity) {
		// Counts as signed in whenever a last account is cached, whatever its token or expiry.
		return GoogleSignIn.getLastSignedInAccount(activity) != null;
	}

	/**
	 * Returns true only when Play services report SUCCESS. For a resolvable error it also shows
	 * the system dialog under PLAY_SERVICES_RESOLUTION_REQUEST, but still returns false, so the
	 * login attempt ends with a failure.
	 */
	private boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean login(final Activity activity, boolean isSwitchAccount, String extend, ChannelSDKLoginCallback callback) {
		loginCallback = callback;
		if (!checkPlayServices(activity)) {
			HeLog.e(TAG + "need update GoogleService  ");
			loginCallback.onFailed(0, "Google Play Service is Invailed");
			return false;
		}
		// The web OAuth client ID is read from app resources. requestIdToken needs it, and an
		// empty value stops login before any client is built.
		String server_client_id = RR.stringTo(activity, "server_client_id");
		if (TextUtils.isEmpty(server_client_id)) {
			loginCallback.onFailed(0, "WEB Application OAuth 2.0 客户端 ID 未配置");
			return false;
		}
		HeLog.d(TAG + "call login  " + server_client_id);
		// Configure Google Sign In
		signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestIdToken(server_client_id)
				.requestEmail()
				.build();
		// The client is rebuilt on every login and kept for logout and the fallback sign-in
		// screen.
		mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

		Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
		task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				// A successful silent sign-in can still lack a usable token, so handleSignInResult
				// checks again.
				if (task.isSuccessful()) {
					// The signed in account is stored in the task's result.
					silentSignIn = true;
					handleSignInResult(activity, task);
				} else {
					// Player will need to sign-in explicitly using via UI
					Intent intent = mGoogleSignInClient.getSignInIntent();
					// The outcome of this screen comes back only through onActivityResult with
					// RC_SIGN_IN.
					activity.startActivityForResult(intent, RC_SIGN_IN);
					HeLog.d(TAG + "silentSignIn  failed, need to sign-in explicitly using via UI");
				}

			}
		});
		// Always returns false. The result arrives later through loginCallback.
		return false;
	}

	@Override
	public boolean logout(final Activity activity, final ChannelSDKCallback callback) {
		HeLog.d(TAG + "logout");
		// Rebuilds the client from saved options when only the options survive. With neither,
		// there is nothing to sign out of, and the else branch reports at once.
		if (mGoogleSignInClient == null && signInOptions != null) {
			mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
		}
		if (mGoogleSignInClient != null)  {
			mGoogleSignInClient
					.signOut()
					.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							HeLog.d(TAG + " logout success");
							// onComplete runs whether or not the sign-out task succeeded, so the
							// caller always gets the same fixed result.
							callback.onResult(1, 0, "");
						}
					});
		} else {
			callback.onResult(1, 0, "");
		}
		return false;
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

		HeLog.d(TAG + "onActivityResult  requestCode = " + requestCode + "   resultCode = " + resultCode);
		// Sign-in results with no pending callback are dropped, since there is nobody to report
		// to.
		if (requestCode == RC_SIGN_IN && loginCallback != null) {
			GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (signInResult.isSuccess()) {
				account = signInResult.getSignInAccount();
				if (TextUtils.isEmpty(account.getIdToken())) {
					HeLog.e(TAG + "onActivityResult Login failed,token null");
					loginCallback.onFailed(0, "getSignInResultFromIntent token null");
				} else {
					HeLog.d(TAG + "onActivityResult Login " + account.getAccount().toString());
					// This path reports straight from the sign-in result. Its extra data carries
					// only the email as channelAccount, with no player ID.
					loginCallback.onLogin(account.getIdToken(), account.getId(), "{\"channelAccount\": \""+account.getEmail()+"\"}");
					// After any login, the billing connection is started unless the pay adapter
					// has already finished initializing.
					if (!PayAdapterGooglePlay.initPaySuccess) {
						PayAdapterGooglePlay.startConnection(activity);
					}
				}
			} else {
				int errorCode = signInResult.getStatus().getStatusCode();
				String msg = signInResult.getStatus().getStatusMessage();
				// Only SIGN_IN_REQUIRED with a resolution is retried through the resolution
				// screen. It reuses RC_SIGN_IN, so its result re-enters this method.
				if (signInResult.getStatus().hasResolution() && errorCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
					try {
						signInResult.getStatus().startResolutionForResult(activity, RC_SIGN_IN);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
						loginCallback.onFailed(0, "Google login Failed code: " + e.getMessage());
						HeLog.e(TAG + "onActivityResult hasResolution  code: " + errorCode + " msg: " + msg + "  " + e.getMessage());
					}
				} else {
					// For other failures, the account is extracted again through the newer API.
					// getResult throws ApiException when the intent carries an error.
					Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
					try {
						account = task.getResult(ApiException.class);
						if (TextUtils.isEmpty(account.getIdToken())) {
							HeLog.d(TAG + "onActivityResult Login failed");
							loginCallback.onFailed(0, "getSignedInAccountFromIntent token null");
						} else {
							HeLog.d(TAG + "onActivityResult Login " + account.getAccount().toString());
							// Unlike the branch above, this path reports through
							// currentPlayerInfo, so onLogin receives the player ID as well.
							currentPlayerInfo(activity, account);
							if (!PayAdapterGooglePlay.initPaySuccess) {
								PayAdapterGooglePlay.startConnection(activity);
							}
						}
					} catch (ApiException e) {
						HeLog.e(TAG + "onActivityResult Login  getSignInResultFromIntent code: " + errorCode + " msg: " + msg + "  " + e.getMessage());
						loginCallback.onFailed(0, "Google login Failed code: " + e.getStatusCode() + " msg: " + e.getMessage());
					}
				}
			}
		} else if (requestCode == RC_CODE_LEADERBOARD || requestCode == RC_CODE_ACHIEVEMENT) {
			HeLog.d(TAG + "成就与排行榜");

		}
	}

	/**
	 * Takes the completed silent sign-in task. A missing or expired ID token sends the player to
	 * the sign-in screen instead of reporting a login. A valid one goes on to the player lookup.
	 * An ApiException from getResult becomes onFailed.
	 */
	private void handleSignInResult(final Activity activity, Task<GoogleSignInAccount> completedTask) {
		try {
			account = completedTask.getResult(ApiException.class);
			String idToken = account.getIdToken();
			HeLog.d(TAG + "silentSignIn idToken empty: " + TextUtils.isEmpty(idToken));
			HeLog.d(TAG + "silentSignIn result getId: " + account.getId());
			HeLog.d(TAG + "silentSignIn result getDisplayName: " + account.getDisplayName());
			if (loginCallback != null) {
				if (TextUtils.isEmpty(idToken) || account.isExpired()) {
					HeLog.d(TAG + "silentSignIn getIdToken null");
					Intent intent = mGoogleSignInClient.getSignInIntent();
					activity.startActivityForResult(intent, RC_SIGN_IN);
				} else {
					HeLog.d(TAG + "silentSignIn Login " + account.getAccount().toString());
					currentPlayerInfo(activity, account);
				}
			}
		} catch (ApiException e) {
			e.printStackTrace();
			HeLog.e(TAG + " 登录失败...." + e.getMessage());
			if (loginCallback != null) {
				loginCallback.onFailed(0, TAG + " silentSignIn failed：" + e.getMessage());
			}
		}
	}

	/**
	 * Looks up the current Games player and reports onLogin with the ID token, the account ID and
	 * extra JSON holding channelAccount (the email) and playerId.
	 */
	public void currentPlayerInfo(final Activity activity, final GoogleSignInAccount account) {
		Games.getPlayersClient(activity, account).getCurrentPlayer()
				.addOnSuccessListener(new OnSuccessListener<Player>() {
					@Override
					public void onSuccess(Player player) {
						JSONObject extendJson = new JSONObject();
						try {
							extendJson.put("channelAccount", account.getEmail());
							extendJson.put("playerId", player.getPlayerId());
						} catch (JSONException e) {
							// If a put fails, the JSON is still sent with whatever fields were
							// added.
							e.printStackTrace();
						}
						if (loginCallback != null) {
							loginCallback.onLogin(account.getIdToken(), account.getId(), extendJson.toString());
						}
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// After a silent sign-in, the first lookup failure clears the flag and
						// opens the sign-in screen. A failure after that explicit sign-in reports
						// onFailed instead, so the fallback cannot loop.
						if (silentSignIn) {
							silentSignIn = false;
							// Player will need to sign-in explicitly using via UI
							Intent intent = mGoogleSignInClient.getSignInIntent();
							activity.startActivityForResult(intent, RC_SIGN_IN);
							HeLog.e(TAG, "silentSignIn  failed, need to sign-in explicitly using via UI", e);
						} else {
							if (loginCallback != null) {
								// Reports the numeric status code when the failure is an
								// ApiException, otherwise the exception message.
								loginCallback.onFailed(0, "getPlayerInfo failed, status: "
										+ (e instanceof ApiException
										? ((ApiException) e).getStatusCode()
										: e.getMessage()));
							}
							if (e instanceof ApiException) {
								HeLog.e(TAG, "getPlayerInfo failed, status: "
										+ ((ApiException) e).getStatusCode(), e);
							}
						}
					}
				});

	}

	@Override
	public boolean openAssignLeaderboards(Activity activity, String leaderboardId) {
		HeLog.d(TAG + "openAssignLeaderboards :" + leaderboardId);
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "openAssignLeaderboards  need   Login");
			return false;
		}
		// Uses the cached last account, not the field set during login, so this works after a
		// restart if an account is still cached.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		Games.getLeaderboardsClient(activity, account)
				.getLeaderboardIntent(leaderboardId)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						activity.startActivityForResult(intent, RC_CODE_LEADERBOARD);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						HeLog.i(TAG + "openAssignLeaderboards Failed : " + e.getMessage());
					}
				});
		// Returns true as soon as the request is issued. A later failure to get the intent is only
		// logged.
		return true;
	}

	@Override
	public boolean openLeaderboards(Activity activity) {
		HeLog.d(TAG + "openLeaderboards ");
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "openLeaderboards  need   Login");
			return false;
		}
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		Games.getLeaderboardsClient(activity, account).getAllLeaderboardsIntent()
		    .addOnSuccessListener(new OnSuccessListener<Intent>() {
		      public void onSuccess(Intent intent) {
		        activity.startActivityForResult(intent, RC_CODE_LEADERBOARD);
		      }
		    })
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					HeLog.i(TAG + "openLeaderboards Failed : " + e.getMessage());
				}
			});
		// Same contract as openAssignLeaderboards: true means only that the intent request was
		// started.
		return true;
	}

	@Override
	public boolean updateScore(Activity activity, String leaderboardId, long score) {
		HeLog.d(TAG + "updateScore   id :" + leaderboardId + "   score :" + score);
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "updateScore  need   Login");
			return false;
		}
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		// The score is submitted without waiting for or checking a result.
		Games.getLeaderboardsClient(activity, account).submitScore(leaderboardId, score);
		return true;
	}

	@Override
	public boolean achievementsUnlock(Activity activity, String achievementId, int steps) {
		HeLog.d(TAG + "Achievements_UnLock:" + achievementId + ", step = " + steps);
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "achievementsUnlock  need   Login");
			return false;
		}
		// A positive steps value adds that many steps to an incremental achievement, so 3 adds
		// three steps. Zero or a negative value, such as -1, unlocks the achievement outright.
		if (steps > 0) {
			Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
					.increment(achievementId, steps);
		} else {
			Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
					.unlock(achievementId);
		}
		return true;
	}

	@Override
	public boolean achievementsOpen(Activity activity) {
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "achievementsOpen  need   Login");
			return false;
		}
		HeLog.d(TAG + "achievementsOpen");
		Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
		    .getAchievementsIntent()
		    .addOnSuccessListener(new OnSuccessListener<Intent>() {
		      public void onSuccess(Intent intent) {
		        activity.startActivityForResult(intent, RC_CODE_ACHIEVEMENT);
		      }
		    })
		    .addOnFailureListener(new OnFailureListener() {
		      public void onFailure(Exception e) {
		        HeLog.e(TAG + "achievementsOpen  failed ： " + e.getMessage());
		      }
		    });
		// True means only that the intent request was started. The achievements screen closes back
		// into onActivityResult with RC_CODE_ACHIEVEMENT.
		return true;
	}
}
