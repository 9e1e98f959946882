/*
 * Integration modes, each with a numeric value; tryParse maps a number back to a constant by
 * scanning values().
 */
package com.app.pokktsdk.enums;

public enum PokktIntegrationType {
	INTEGRATION_TYPE_ALL(0), INTEGRATION_TYPE_OFFERWALL_ONLY(1);

	private final int value;

	PokktIntegrationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * An unknown value gives INTEGRATION_TYPE_ALL.
	 */
	public static PokktIntegrationType tryParse(int value) {
		for (PokktIntegrationType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		// For example, tryParse(1) returns INTEGRATION_TYPE_OFFERWALL_ONLY, while tryParse(7)
		// matches nothing and falls through to here.
		return INTEGRATION_TYPE_ALL;
	}
}
