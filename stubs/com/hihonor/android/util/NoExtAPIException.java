// Stand-in for the phone maker's com.hihonor.android.util.NoExtAPIException: the unchecked
// exception its extension APIs throw when the platform lacks them. The stand-ins never lack them.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
}
