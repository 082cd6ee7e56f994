/*
 * States VpnStateService tracks, reset to UNKNOWN on each new connection.
 */
package org.strongswan.android.logic.imc;

public enum ImcState
{
	UNKNOWN,
	ISOLATE,
	BLOCK
}
