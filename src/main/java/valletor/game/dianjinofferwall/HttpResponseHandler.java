/*
 * Handles HTTP responses as BasicResponseHandler does, and keeps the MenuButton passed at
 * construction.
 */
package valletor.game.dianjinofferwall;

import org.apache.http.impl.client.BasicResponseHandler;

/*
 * http回应处理类
 */
final class HttpResponseHandler extends BasicResponseHandler{
    final MenuButton button;

    HttpResponseHandler(final MenuButton b){
        button = b;
    }
}
