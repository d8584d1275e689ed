/*
 * Starts BGService when the job runs. onStartJob returns false because no work continues inside
 * the job, and onStopJob returns false, asking for no reschedule.
 */
package in.gida.konnect;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BGJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        BGJobService.this.startService(new Intent(this, BGService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
