/*
 * Fetches a server address with an HTTP GET to a URL carrying an api query parameter, parses the
 * body as JSON and stores its "address" value in NetUtil.serverAddress. resolveAddressAsync runs
 * this on an AddressFetchThread, which hands the byte result to the SocketClient captured at
 * construction. The result is 0 when a non-blank address was stored, 1 when the request raised
 * FileNotFoundException, and 5 otherwise.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AddressResolver
{
	private final String addressKey;
	SocketClient service;

    public AddressResolver()
    {
    	this.addressKey = "address";
        try
        {
            // If getInstance throws, service stays null, and the fetch thread's success path then
            // skips its callback.
            this.service = SocketClient.getInstance();
        } catch (Exception e) {
        	e.printStackTrace(System.err);
        }
    }

    public void resolveAddressAsync(String addressUrl, String apiKey)
    {
        (new AddressFetchThread(this, addressUrl, apiKey)).start();
    }

    final byte resolveAddress(String addressUrl, String apiKey)
    {
        String url = this.buildAddressUrl(addressUrl, apiKey);
        // Stays 5 unless an address is stored, so a JSON parse error, a missing "address" key or a
        // blank value all yield 5.
        byte result = 5;

        try
        {
            String body = this.downloadText(url);
            JSONObject json = new JSONObject(body);
            if (json.get("address").toString().trim() != null && !json.get("address").toString().trim().equals(""))
            {
                String address = json.get("address").toString().trim();
                NetUtil.serverAddress = address;
                result = 0;
            }
        } catch (FileNotFoundException e) {
        	e.printStackTrace(System.err);
            result = 1;
        } catch (final Exception ignored) {}

        return result;
    }

	private String buildAddressUrl(String dataFileUrl, String apiKey)
	{
		// The key is appended without encoding, so "base" and "k" give "base?api=k".
		return dataFileUrl + "?api=" + apiKey;
	}

	private String downloadText(String urlString) throws IOException
	{
	    HttpURLConnection urlConnection = null;
	    InputStream inputStream = null;
	    final String str;
	
		try
		{
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Language", "en-US");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			inputStream = urlConnection.getInputStream();
			final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
			final StringBuffer response = new StringBuffer();
			String line;
			
			// readLine drops line breaks, so a multi-line body is joined into one line before JSON
			// parsing.
			while (null != (line = rd.readLine()))
				response.append(line);
			
			str = response.toString();
			
			return str;
		}
		catch (final Exception localException)
		{
			throw localException;
		}
		finally
		{
			if (null != urlConnection)
				urlConnection.disconnect();
			
			if (null != inputStream)
				inputStream.close();
		}
	}
}
