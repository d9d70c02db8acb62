package kr.co.callalin.npaccount.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's options, as Unity sends them (Gson). NPAccount keeps them in NPCommonPrefCtl
 * (skipPushAgree, googleSignInInsteadOfGcidLogin, optionUseMemberships).
 */
public class NPOptions {
	/** Sign-in types offered by the login screens, in order; empty means the service's own list. */
	private List<Integer> useMemberships = new ArrayList<Integer>();
	private boolean skipPushAgree;
	private boolean googleSignInInsteadOfGcidLogin;

	public NPOptions() {
	}

	public NPOptions(List<Integer> useMemberships, boolean skipPushAgree, boolean googleSignInInsteadOfGcidLogin) {
		this.useMemberships = useMemberships;
		this.skipPushAgree = skipPushAgree;
		this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
	}

	public List<Integer> getUseMemberships() {
		return useMemberships;
	}

	public boolean isSkipPushAgree() {
		return skipPushAgree;
	}

	public boolean isGoogleSignInInsteadOfGcidLogin() {
		return googleSignInInsteadOfGcidLogin;
	}

	@Override
	public String toString() {
		return "NPOptions{useMemberships=" + useMemberships + ", skipPushAgree=" + skipPushAgree
				+ ", googleSignInInsteadOfGcidLogin=" + googleSignInInsteadOfGcidLogin + "}";
	}
}
