package de.obvolio.android.fragment;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;

/**
 * Credential that tries to refresh the access token when the default
 * response handling does not handle an unsuccessful response.
 *
 */
public class FixedGoogleCredential extends GoogleCredential {

    public FixedGoogleCredential(GoogleCredential g) {

        super(g.toBuilder());
    }


    @Override
    public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) {

        // When the parent's handling leaves the response unhandled, a token refresh is tried, and
        // its outcome decides whether the request counts as handled.
        if (!super.handleResponse(request, response, supportsRetry)) {

            try {
                return refreshToken();
            } catch (IOException e) {
                // A failed refresh is reported as unhandled rather than thrown.
                return false;
            }
        }
        return true;
    }
}
