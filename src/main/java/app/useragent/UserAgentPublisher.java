/*
 * Builds the user agent string from library name/version pairs. Pairs from the container's
 * LibraryInfo set are formatted once, at construction. Pairs in LibraryVersionRegistry are
 * formatted again on every getUserAgent call and appended.
 */
package app.useragent;

import services.ServiceComponent;
import services.ServiceContainer;
import services.ServiceDependency;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher implements UserAgentProvider {

  private final String baseAgent;
  private final LibraryVersionRegistry capturer;

  UserAgentPublisher(Set<LibraryInfo> versions,
                     LibraryVersionRegistry capturer) {

    this.baseAgent = formatIdentifiers(versions);
    this.capturer = capturer;
  }

  public static ServiceComponent<UserAgentProvider> getComponent() {
    return ServiceComponent.builder(UserAgentProvider.class)
            .add(ServiceDependency.setOf(LibraryInfo.class))
            .factory((c) -> create(c))
            .build();
  }

  private static UserAgentProvider create(ServiceContainer container) {
    return new UserAgentPublisher(container.setOf(LibraryInfo.class),
            LibraryVersionRegistry.getInstance());
  }

  /**
   * Formats a set of LibraryInfo instances into a base user agent string that uses the following
   * format:
   *
   * LIBRARY_NAME/LIBRARY_VERSION LIBRARY_NAME/LIBRARY_VERSION
   */
  private static String formatIdentifiers(Set<LibraryInfo> versions) {
    // Example: {core 1.0, kotlin 1.9} gives "core/1.0 kotlin/1.9". The order follows the set's
    // iteration order, and an empty set gives an empty string.
    final StringBuilder builder = new StringBuilder();

    for (Iterator<LibraryInfo> iterator = versions.iterator(); iterator.hasNext();) {
      final LibraryInfo version = iterator.next();

      builder.append(version.getName())
              .append('/')
              .append(version.getVersion());

      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  @Override
  public String getUserAgent() {
    // With an empty base but registered entries, for example {x 2}, the result is " x/2" with a
    // leading space.
    if (capturer.getRegisteredVersions().isEmpty()) {
      return baseAgent;
    } else {
      final String pendingIdentifiers = formatIdentifiers(capturer.getRegisteredVersions());
      return baseAgent + " " + pendingIdentifiers;
    }
  }
}
