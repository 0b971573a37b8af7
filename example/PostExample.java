// Stand-in for the game engine, which is a host program and is not rebuilt here: it calls
// RPCRequest the way the engine's scripts do, and no more. Run against the built classes:
// java -cp target/classes example/PostExample.java URL [HEADER...]
// Each HEADER is handed on as it is, in the "name\tvalue" form; the body is read from standard input.
import gig.giftplanetclient.sdk.net.RPCRequest;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Sends one POST through RPCRequest's static fields and prints what comes back. It sets url and
 * calls init, and only then assigns requestHeader from the remaining arguments and postData from
 * all of standard input before calling execute. It then prints status, each response header line,
 * the body decoded as UTF-8, and message only when it is non-empty.
 */
public class PostExample {
    public static void main(String[] args) throws Exception {
        RPCRequest.url = args[0];
        RPCRequest.init();
        RPCRequest.requestHeader = Arrays.copyOfRange(args, 1, args.length);
        RPCRequest.postData = System.in.readAllBytes();
        RPCRequest.execute();
        System.out.println(RPCRequest.status);
        for (String header : RPCRequest.responseHeader) {
            System.out.println(header);
        }
        System.out.println(new String(RPCRequest.responseBody, StandardCharsets.UTF_8));
        if (!RPCRequest.message.isEmpty()) {
            System.out.println(RPCRequest.message);
        }
    }
}
