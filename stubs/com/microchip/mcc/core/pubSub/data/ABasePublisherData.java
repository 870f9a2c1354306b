/* Stand-in of the code-configurator host API, written from the X2C module's calls alone. */
package com.microchip.mcc.core.pubSub.data;

public abstract class ABasePublisherData<T> {
    private final String topic;

    protected ABasePublisherData(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public abstract T getData(String topic);
}
