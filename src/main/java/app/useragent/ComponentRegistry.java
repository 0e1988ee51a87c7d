/*
 * Builds ServiceComponent registrations that contribute LibraryInfo entries. The version is either
 * fixed or computed from the Context when the container resolves the component. UserAgentPublisher
 * later requests these entries as a set.
 */
package app.useragent;

import android.content.Context;

import services.ServiceComponent;
import services.ServiceContainer;
import services.ServiceDependency;

/**
 * Provides convenient ways of registering LibraryInfo instances as component publishers.
 */
public class ComponentRegistry {

  @SuppressWarnings("UnknownNullness")
  public static ServiceComponent<?> libraryComponent(String name, String version) {
    return ServiceComponent.intoSet(LibraryInfo.create(name, version), LibraryInfo.class);
  }

  /**
   * Constructs a library component using a name and a version string that is collected through the
   * {@link Context}.
   */
  @SuppressWarnings("UnknownNullness")
  public static ServiceComponent<?> contextComponent(String name, ValueExtractor<Context> extractor) {
    // Declaring Context as required lets the factory fetch it from the container. The extractor
    // runs inside that factory, not at registration time.
    return ServiceComponent.intoSetBuilder(LibraryInfo.class)
            .add(ServiceDependency.required(Context.class))
            .factory((c) -> createFromContext(name, extractor, c))
            .build();
  }

  private static LibraryInfo createFromContext(String name, ValueExtractor extractor,
                                               ServiceContainer container) {

    final Context context = container.get(Context.class);

    return LibraryInfo.create(name, extractor.extract(context));
  }

  public interface ValueExtractor<T> {
    String extract(T t);
  }
}
