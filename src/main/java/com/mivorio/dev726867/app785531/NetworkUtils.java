package com.mivorio.dev726867.app785531;

import android.net.Uri;

public final class NetworkUtils {
    /** Whether the ACCESS_NETWORK_STATE permission was checked, and its answer. */
    public static boolean permissionChecked = false;
    /**
     * Cached for the process. Tests reset permissionChecked to force a new check.
     */
    public static boolean hasNetworkStatePermission = false;

    private NetworkUtils() {
    }

    /** True where the URL needs no data connection: it has no network scheme. */
    public static boolean skipsConnectivityCheck(String url) {
        String scheme = Uri.parse(url).getScheme();
        // The comparison is case-sensitive. A URL with no scheme, such as an empty string, returns
        // true, as does "HTTPS:".
        return !"http".equals(scheme) && !"https".equals(scheme);
    }
}
