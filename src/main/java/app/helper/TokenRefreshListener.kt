/*
 * An OnSuccessListener that hands the token from a Firebase instance-id result to
 * TokenHelper.registerToken, using the context given at construction; the login check happens
 * there.
 */
package app.helper

import android.content.Context
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

/**
 * Receives the Firebase instance id after login and registers its token with the server.
 */
class TokenRefreshListener<T : InstanceIdResult>(
    private val tokenHelper: TokenHelper,
    private val context: Context
) : OnSuccessListener<T> {

    override fun onSuccess(result: T) {
        tokenHelper.registerToken(context, result.token)
    }
}
