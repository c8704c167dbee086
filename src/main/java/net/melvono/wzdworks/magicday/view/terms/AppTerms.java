package net.melvono.wzdworks.magicday.view.terms;

import com.google.gson.JsonObject;

/**
 * The consents the server keeps for a user: {TOS:{status,created}, PRIVACY, LOCATION, MARKETING, NIGHT, OFFERWALL}.
 */
public class AppTerms {
	public JsonObject mJsonObject;

	public AppTerms(JsonObject tos) {
		mJsonObject = tos;
	}

	public boolean isTos() {
		return status("TOS");
	}

	public boolean isPrivacy() {
		return status("PRIVACY");
	}

	public boolean isMarketing() {
		return status("MARKETING");
	}

	public boolean isNightPush() {
		return status("NIGHT");
	}

	/** When the marketing consent was last set, in epoch milliseconds. */
	public long createdMarketing() {
		return mJsonObject.getAsJsonObject("MARKETING").get("created").getAsLong();
	}

	private boolean status(String key) {
		return mJsonObject.has(key) && mJsonObject.getAsJsonObject(key).get("status").getAsBoolean();
	}
}
