package valletor.game.dianjinofferwall;

import org.apache.http.impl.client.BasicResponseHandler;

/*
 * http回应处理类
 */
final class HttpResponseHandler extends BasicResponseHandler{
    /**
     * Keeps the MenuButton2 passed in. All response handling is inherited from
     * BasicResponseHandler.
     */
    final MenuButton2 button;

    HttpResponseHandler(final MenuButton2 b){
        button = b;
    }
}
