// Stand-in for androidx.work.Worker: the app's worker declares no constructor, which the published
// Worker(Context, WorkerParameters) doesn't allow. Nothing here schedules work.
package androidx.work;

public abstract class Worker {

	public abstract Result doWork();

	public abstract static class Result {
	}
}
