package com.melralin.apps.xmpp.service;

import android.content.Context;

import org.jivesoftware.smack.packet.Presence;

/**
 * The API status for local user
 * 
 */
public enum Status {

	/*
	 * Constants
	 */
	OnLine, OfLine,

	/**
	 * Disconnected from network
	 */
	Disconnected,

	/**
	 * Reconnecting to network
	 */
	Reconnect,

	/**
	 * Authorization failed
	 */
	AuthorizationFaild;

	/*
	 * Methods
	 */

	/**
	 * Provides a text label for this status.
	 * 
	 * @param pContext
	 *            the {@link Context}; not used.
	 * @return The text representation of the enum value.
	 */
	public final String getLocalization(Context pContext) {
		// Pure labels that ignore the context; the trailing throw is reached only if a constant is
		// added without a case here.
		switch (this) {
		case OnLine:
			return "online";
		case OfLine:
			return "ofline";
		case Disconnected:
			return "disconected";
		case Reconnect:
			return "reconect";
		case AuthorizationFaild:
			return "authorization faild";
		}
		throw new IllegalStateException("String value is not define : "
				+ this.name());
	}

	/**
	 * Provides the XMPP presence mode for this enum instance.
	 * 
	 * @return The presence mode, as defined within
	 *         org.jivesoftware.smack.packet.Presence.Mode
	 */
	public final Presence.Mode getPresenceMode() {
		// Only OnLine maps to a mode; every other status, OfLine included, throws.
		switch (this) {
		case OfLine:
			throw new IllegalStateException(
					"SThe present mode is not support: " + this.name());
		case OnLine:
			return Presence.Mode.available;
		}
		throw new IllegalStateException("The present mode is not support: "
				+ this.name());
	}

	/**
	 * Retrieves the type of presence for the current status.
	 * 
	 * @return the Presence.Type for this string value.
	 */
	public final Presence.Type getPresenceType() {
		// Only OnLine and OfLine have a presence type; Disconnected, Reconnect and
		// AuthorizationFaild throw.
		switch (this) {
		case OnLine:
			return Presence.Type.available;
		case OfLine:
			return Presence.Type.unavailable;
		}
		throw new IllegalStateException("The present type is not support: "
				+ this.name());
	}

}
