// Stand-in for the AWS Kinesis stream the ad SDK reports to (an outside service): records are kept
// in memory per stream and sent nowhere.
package kinesis;

import java.util.ArrayList;
import java.util.List;

public class KinesisStream {

	private static final List<String> sRecords = new ArrayList<String>();

	public static synchronized void putRecord(String region, String streamName, String identityPoolId, String record) {
		sRecords.add(region + "/" + streamName + ": " + record);
	}

	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(sRecords);
	}
}
