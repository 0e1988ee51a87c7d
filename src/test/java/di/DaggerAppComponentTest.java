package di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.di.BedTimeModule;
import com.telleria.circlehome.filter.ui.FilterSearchFragment;
import data.DataModule;
import repository.RepositoryModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The application's component fills a screen's @Inject fields with its shared repositories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaggerAppComponentTest {

    @Test
    public void injectFillsTheFragmentsFieldsWithTheComponentsRepositories() {
        Application app = RuntimeEnvironment.getApplication();
        // Built as CircleHomeApplication.buildAppComponent builds it.
        AppComponent component = DaggerAppComponent.builder()
                .contextModule(new ContextModule(app.getApplicationContext()))
                .applicationModule(new ApplicationModule(app))
                .dataModule(new DataModule(app))
                .repositoryModule(new RepositoryModule(app))
                .bedTimeModule(new BedTimeModule(app))
                .coreModule(new CoreModule())
                .build();

        FilterSearchFragment first = new FilterSearchFragment();
        FilterSearchFragment second = new FilterSearchFragment();
        component.inject(first);
        component.inject(second);

        assertNotNull(first.mProfileRepo);
        assertNotNull(first.mFilterRepo);
        assertSame(first.mProfileRepo, second.mProfileRepo);
        assertSame(first.mFilterRepo, second.mFilterRepo);
    }
}
