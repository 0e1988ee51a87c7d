package di;

import app.di.BedTimeModule;
import app.focustime.FocusTimeRepository2;
import com.telleria.circlehome.db.CategoryDao;
import com.telleria.circlehome.db.CircleDatabase;
import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.filter.ui.AddCustomSiteFragment;
import com.telleria.circlehome.filter.ui.AddCustomSiteInjector;
import com.telleria.circlehome.filter.ui.FilterSearchFragment;
import com.telleria.circlehome.filter.ui.FilterSearchInjector;
import com.telleria.circlehome.filter.ui.FilterSettingsActivity;
import com.telleria.circlehome.filter.ui.FilterSettingsInjector;
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository;
import com.telleria.circlehome.focustime.ui.FocusTimeDetailsActivity;
import com.telleria.circlehome.focustime.ui.FocusTimeDetailsInjector;
import com.telleria.circlehome.focustime.ui.FocusTimePickerFragment;
import com.telleria.circlehome.focustime.ui.FocusTimePickerInjector;
import com.telleria.circlehome.focustime.ui.FocusTimeSummaryActivity;
import com.telleria.circlehome.focustime.ui.FocusTimeSummaryInjector;
import com.telleria.circlehome.history.ui.HistorySelectDevicesFragment;
import com.telleria.circlehome.logic.CoroutineDispatchers;
import com.telleria.circlehome.repositories.BedTimeRepository;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.ui.BedTimeSummaryActivity;
import com.telleria.circlehome.ui.BedTimeSummaryBinder;
import com.telleria.circlehome.ui.DomainOptionsActivity;
import com.telleria.circlehome.ui.DomainOptionsInjector;

import data.DataModule;
import repository.RepositoryModule;

/**
 * The AppComponent over the modules handed to its builder, written in the shape of a generated
 * component. Every object the modules mark @Singleton is built once, on first use, and then
 * shared; the inject methods hand those objects to the targets' injector classes.
 */
public final class DaggerAppComponent implements AppComponent {

    private final DataModule dataModule;

    private final RepositoryModule repositoryModule;

    private final BedTimeModule bedTimeModule;

    private final CoreModule coreModule;

    private CircleDatabase circleDatabase;

    private ProfileRepository profileRepository;

    private FilterRepository filterRepository;

    private FocusTimeRepository focusTimeRepository;

    private BedTimeRepository bedTimeRepository;

    private CoroutineDispatchers coroutineDispatchers;

    private DaggerAppComponent(Builder builder) {
        this.dataModule = builder.dataModule;
        this.repositoryModule = builder.repositoryModule;
        this.bedTimeModule = builder.bedTimeModule;
        this.coreModule = builder.coreModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    private synchronized CircleDatabase circleDatabase() {
        if (circleDatabase == null) {
            circleDatabase = dataModule.provideCircleDatabase();
        }
        return circleDatabase;
    }

    private CategoryDao categoryDao() {
        return dataModule.provideCategoryDao(circleDatabase());
    }

    private FocusTimeRepository2 focusTimeDao() {
        return dataModule.provideFocusTimeDao(circleDatabase());
    }

    private synchronized ProfileRepository profileRepository() {
        if (profileRepository == null) {
            profileRepository = repositoryModule.provideProfileRepository(
                    dataModule.provideProfileDao(circleDatabase()));
        }
        return profileRepository;
    }

    private synchronized FilterRepository filterRepository() {
        if (filterRepository == null) {
            filterRepository = repositoryModule.provideFilterRepository(categoryDao());
        }
        return filterRepository;
    }

    private synchronized FocusTimeRepository focusTimeRepository() {
        if (focusTimeRepository == null) {
            focusTimeRepository = repositoryModule.provideFocusTimeRepository(focusTimeDao(), categoryDao());
        }
        return focusTimeRepository;
    }

    private synchronized BedTimeRepository bedTimeRepository() {
        if (bedTimeRepository == null) {
            bedTimeRepository = bedTimeModule.provideBedTimeRepository();
        }
        return bedTimeRepository;
    }

    private synchronized CoroutineDispatchers coroutineDispatchers() {
        if (coroutineDispatchers == null) {
            coroutineDispatchers = coreModule.provideCoroutineDispatchers();
        }
        return coroutineDispatchers;
    }

    @Override
    public void inject(BedTimeSummaryActivity activity) {
        BedTimeSummaryBinder.setBedTimeRepository(activity, bedTimeRepository());
        BedTimeSummaryBinder.setProfileRepository(activity, profileRepository());
    }

    @Override
    public void inject(DomainOptionsActivity activity) {
        DomainOptionsInjector.setFilterRepository(activity, filterRepository());
        DomainOptionsInjector.setFocusTimeRepository(activity, focusTimeRepository());
    }

    /**
     * The fragment has no @Inject fields, so there is nothing to hand over.
     */
    @Override
    public void inject(HistorySelectDevicesFragment fragment) {
    }

    @Override
    public void inject(FocusTimePickerFragment fragment) {
        FocusTimePickerInjector.injectProfileRepository(fragment, profileRepository());
        FocusTimePickerInjector.injectFocusTimeRepository(fragment, focusTimeRepository());
    }

    @Override
    public void inject(FocusTimeDetailsActivity activity) {
        FocusTimeDetailsInjector.injectFocusTimeRepository(activity, focusTimeRepository());
        FocusTimeDetailsInjector.injectFilterRepository(activity, filterRepository());
    }

    @Override
    public void inject(FocusTimeSummaryActivity activity) {
        FocusTimeSummaryInjector.injectFocusTimeRepository(activity, focusTimeRepository());
        FocusTimeSummaryInjector.injectProfileRepository(activity, profileRepository());
    }

    @Override
    public void inject(FilterSearchFragment fragment) {
        FilterSearchInjector.injectProfileRepository(fragment, profileRepository());
        FilterSearchInjector.injectFilterRepository(fragment, filterRepository());
    }

    @Override
    public void inject(FilterSettingsActivity activity) {
        FilterSettingsInjector.injectProfileRepository(activity, profileRepository());
        FilterSettingsInjector.injectFilterRepository(activity, filterRepository());
        FilterSettingsInjector.injectLogicHelper(activity, coroutineDispatchers());
    }

    @Override
    public void inject(AddCustomSiteFragment fragment) {
        AddCustomSiteInjector.injectProfileRepository(fragment, profileRepository());
        AddCustomSiteInjector.injectFilterRepository(fragment, filterRepository());
    }

    /**
     * Takes the modules; build() fails on a missing module that needs arguments and creates
     * CoreModule itself when none was given. The context and application modules are accepted
     * as the caller passes them; nothing in the graph uses them yet.
     */
    public static final class Builder {
        private ContextModule contextModule;

        private ApplicationModule applicationModule;

        private DataModule dataModule;

        private RepositoryModule repositoryModule;

        private BedTimeModule bedTimeModule;

        private CoreModule coreModule;

        private Builder() {
        }

        public Builder contextModule(ContextModule contextModule) {
            this.contextModule = checkNotNull(contextModule);
            return this;
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            this.applicationModule = checkNotNull(applicationModule);
            return this;
        }

        public Builder dataModule(DataModule dataModule) {
            this.dataModule = checkNotNull(dataModule);
            return this;
        }

        public Builder repositoryModule(RepositoryModule repositoryModule) {
            this.repositoryModule = checkNotNull(repositoryModule);
            return this;
        }

        public Builder bedTimeModule(BedTimeModule bedTimeModule) {
            this.bedTimeModule = checkNotNull(bedTimeModule);
            return this;
        }

        public Builder coreModule(CoreModule coreModule) {
            this.coreModule = checkNotNull(coreModule);
            return this;
        }

        public AppComponent build() {
            checkBuilderRequirement(dataModule, DataModule.class);
            checkBuilderRequirement(repositoryModule, RepositoryModule.class);
            checkBuilderRequirement(bedTimeModule, BedTimeModule.class);
            if (coreModule == null) {
                coreModule = new CoreModule();
            }
            return new DaggerAppComponent(this);
        }

        private static <T> T checkNotNull(T module) {
            if (module == null) {
                throw new NullPointerException();
            }
            return module;
        }

        private static void checkBuilderRequirement(Object module, Class<?> type) {
            if (module == null) {
                throw new IllegalStateException(type.getCanonicalName() + " must be set");
            }
        }
    }
}
