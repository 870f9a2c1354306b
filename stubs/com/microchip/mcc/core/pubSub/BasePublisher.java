/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.pubSub;

import com.microchip.mcc.core.moduleController.IModuleController;
import com.microchip.mcc.core.pubSub.data.ABasePublisherData;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps what a controller publishes, per topic, and prints each change as the host's log. */
public class BasePublisher {
    private final Map<String, ABasePublisherData<?>> published = new LinkedHashMap<>();

    public BasePublisher(IModuleController controller) {
    }

    public void publish(ABasePublisherData<?> data) {
        published.put(data.getTopic(), data);
        System.out.println("Published " + data.getTopic() + ": " + data.getData(data.getTopic()));
    }

    /** Withdraws everything this publisher published. */
    public void unpublish() {
        if (!published.isEmpty()) {
            System.out.println("Unpublished " + published.keySet());
        }
        published.clear();
    }

    /** The data now published under the topic, or null. */
    public Object getPublished(String topic) {
        ABasePublisherData<?> data = published.get(topic);
        return data == null ? null : data.getData(topic);
    }
}
