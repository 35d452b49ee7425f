// Stand-in for the remote log service the ad SDK ships its log lines to (an outside service): the
// lines are kept in memory and sent nowhere.
package loggly;

import java.util.ArrayList;
import java.util.List;

public class RemoteLog {

	private static final List<String> sLines = new ArrayList<String>();

	public static synchronized void send(List<String> lines) {
		sLines.addAll(lines);
	}

	public static synchronized List<String> getLines() {
		return new ArrayList<String>(sLines);
	}
}
