/*
 * Three constants with no fields or behaviour, compared by identity.
 */
package com.seldezo.ui;

public enum CodeType {
	TRANSFORMERS_ASO, ASO, QR
}
