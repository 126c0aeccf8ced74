/*
 * Handles the offer-wall activation callback. Code 8 shows a zero award. Code 7 shows the price,
 * adds its whole part to the stored "HuaRDBounds" total and reports the user, a random channel and
 * the award to the offer server with an HTTP GET. Any other code shows an error toast. The HTTP
 * call runs inside the callback.
 */
package valletor.game.dianjinofferwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.nd.dianjin.listener.AppActivatedListener;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class AwardListener implements AppActivatedListener {
	final ValleTor game;
    AwardListener(ValleTor gamer) {
    	game = gamer;
    }
	@Override
	public final void onAppActivatedResponse(int code, Float price) {
			int awarded = 0;
			switch(code)
			{
			case 8:
		      Toast.makeText(game, "奖励M币:" + 0, Toast.LENGTH_SHORT).show();
			break;
			case 7:		
			  Toast.makeText(game, "奖励M币:" + price, Toast.LENGTH_SHORT).show();
		  
			  MenuButton menu =MenuButton.getInstance();
			  Context context = game.context;
			  // Unboxing and the int cast truncate toward zero, so a price of 3.9 awards 3.
			  int award = (int) (double)price;
			  SharedPreferences settings = context.getSharedPreferences("Userid", 0);
			  // Only a positive award changes the stored total, which starts from 100 when the key
			  // is missing; otherwise awarded stays 0 and the report is still sent with zero.
			  if (award > 0) {
				  int bounds = settings.getInt("HuaRDBounds", 100) + award;
				  settings.edit().putInt("HuaRDBounds", bounds).commit();
				  awarded = award;
			  }
			  // report the award to the offer server
			  String user = settings.getString("HuaRDUser", "abc123456");
			  HttpClient client = new DefaultHttpClient();
			  HttpResponseHandler responseHandler = new HttpResponseHandler(menu);
			  // The channel is a random value from 0 to 1110, and with the award it forms the vc
			  // value, e.g. channel 100 and award 5 give (100+23)*5 = 615.
			  int channel = (int) (1111.0 * Math.random());
			  String url = "http://www.offers.example/appdata/appoffer.asp?userid=" + user + "&channelid=" + channel
					  + "&userbounds=" + awarded + "&vc=" + (channel + 23) * awarded;
			  HttpGet get = new HttpGet(url);
			  String response = "";
			  // Protocol and I/O errors are ignored and leave response empty.
			  try {
				  response = client.execute(get, responseHandler);
			  } catch (ClientProtocolException e) {
			  } catch (IOException e) {
			  }
			  response.replace("\r", "").replace("\n", "");
			break;
			default:
			  Toast.makeText(game, "奖励M币:ERROR", Toast.LENGTH_SHORT).show();
			break;
			}
	}

}
