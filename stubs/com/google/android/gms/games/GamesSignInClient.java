// Stands in for Play Games Services v2's com.google.android.gms.games.GamesSignInClient
// (requestServerSideAccess only).
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class GamesSignInClient {
    private final SecureRandom random = new SecureRandom();

    /**
     * Issues a fresh one-time server auth code ("4/" + 32 hex digits) for the given server client
     * id; an empty client id fails with DEVELOPER_ERROR, as a misconfigured game would.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (TextUtils.isEmpty(serverClientId)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "no server client id")));
        }
        StringBuilder code = new StringBuilder("4/");
        for (int i = 0; i < 32; i++) {
            code.append(Character.forDigit(random.nextInt(16), 16));
        }
        return Tasks.forResult(code.toString());
    }
}
