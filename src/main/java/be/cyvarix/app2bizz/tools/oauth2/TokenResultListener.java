/*
 * Callback pair through which a token request reports either its token or an error message.
 */
package be.cyvarix.app2bizz.tools.oauth2;

/**
 * Result of a token request, called on the UI thread.
 */
public interface TokenResultListener {

	void onSuccess(Token token);

	void onFailure(String message);
}
