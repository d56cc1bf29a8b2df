/*
 * Checks how ParseJsonString unwraps the API's status/data envelope. An error status, whether the
 * string "Error" or the number 0, throws ServerException carrying the data text. Input that is not
 * JSON throws ParseJsonException. A success status returns data as an object, an integer or a
 * boolean.
 */
package thinker.eapp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import thinker.eapp.business.ParseJsonException;
import thinker.eapp.business.ParseJsonString;
import thinker.eapp.business.ServerException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonStringTest {
    @Test
    public void errorsThrowAndGoodAnswersUnwrapData() throws Exception {
        ParseJsonString parse = new ParseJsonString();
        assertEquals("unknown appid", assertThrows(ServerException.class,
                () -> parse.ParseApiJSONStringToJSONObject("{\"status\":\"Error\",\"data\":\"unknown appid\"}")).getMessage());
        assertEquals("refused", assertThrows(ServerException.class,
                () -> parse.ParseApiJSONStringToBoolean("{\"status\":0,\"data\":\"refused\"}")).getMessage());
        // A blank string is not JSON, so the parse fails before any status can be read.
        assertThrows(ParseJsonException.class, () -> parse.ParseApiJSONStringToInteger(" "));

        JSONObject app = parse.ParseApiJSONStringToJSONObject("{\"status\":\"ok\",\"data\":{\"version\":\"1.1\"}}");
        assertEquals("1.1", app.getString("version"));
        // Status 1 here and "ok" above are both treated as success.
        assertEquals(7, (int) parse.ParseApiJSONStringToInteger("{\"status\":1,\"data\":7}"));
        assertTrue(parse.ParseApiJSONStringToBoolean("{\"status\":1,\"data\":true}"));
    }
}
