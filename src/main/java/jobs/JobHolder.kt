/*
 * Wraps a Semaphore so it can be passed as one job handle.
 */
package jobs

import java.util.concurrent.Semaphore

class JobHolder(val job: Semaphore)
