// Stand-in for the InMobi ads SDK's request status (not served by any registry here): the code
// only receives it, with a failed load.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
