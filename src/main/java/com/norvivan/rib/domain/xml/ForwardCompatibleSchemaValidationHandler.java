package com.norvivan.rib.domain.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a validation handler which enables forward compatibility check of the
 * schema for supporting future versions of XML documents. Warnings and events
 * without a message are ignored. A fatal error that is followed only by errors
 * on the same position is treated as forward compatible and ignored. The
 * remaining events shall get populated as errors and will be thrown back as a
 * collate error. In case there are no validation errors, or only the forward
 * compatability messages, then the validation achieved.
 * 
 * 
 */
public class ForwardCompatibleSchemaValidationHandler implements
        ValidationEventHandler {

    /**
     * Events are collected during unmarshalling and judged only when validate is called.
     */
    List<ValidationEvent> eventList = new ArrayList<ValidationEvent>();

    List<String> errorMessageList = new ArrayList<String>();

    private static final Logger LOG = LoggerFactory
            .getLogger(ForwardCompatibleSchemaValidationHandler.class);

    @Override
    public boolean handleEvent(ValidationEvent ve) {
		// Events without a message are dropped here, along with warnings. Returning true tells
		// JAXB to keep going, so every event is recorded.
		if (ve.getMessage() == null || ve.getSeverity() == ValidationEvent.WARNING) {
		    LOG.debug("Ignoring the validation event with error message: "
		            + ve.getMessage());
		} else {
			eventList.add(ve);
		}
        return true;
    }

    /**
     * Validates the data read from xml to check whether the forward compatible
     * errors exist.
     * 
     * @param beanName Name of the root bean.
     * 
     * @throws ValidationException if any of the validation error occered.
     */
    public void validate(String beanName) throws ValidationException {
        // errorMessageList is never cleared. A second call of validate on the same handler also
        // reports the messages of the first.
        StringBuffer collatedError = null;
        int i = 0;

        // If no event list is populated, throw no exception.
        if (eventList.isEmpty()) {
            LOG.debug("No validation errors found for (" + beanName + ").");
            return;
        }

        // Check for forward compatible validations.
        checkForForwardCompatibleValidations();

        if (errorMessageList.isEmpty()) {
            return;
        }

        // Populate the error message.
        collatedError = new StringBuffer();
        // For example, messages "a" and "b" for bean "Foo" give "\nSchemaValidationErrors [2] for
        // Foo [\n\ta , \n\tb\n]".
        collatedError.append("\nSchemaValidationErrors [").append(
                errorMessageList.size() + "]").append(" for ").append(
                beanName).append(" [");

        for (String message : errorMessageList) {
            if (i++ > 0)
                collatedError.append(" , ");
            collatedError.append("\n\t").append(message);
        }
        collatedError.append("\n]");

        // Throw ValidationException since we have errors.
        throw new ValidationException(collatedError.toString());
    }

    /**
     * This method walks the ValidationEvent list and collects the messages of
     * the events that are real errors. A fatal error followed only by errors
     * on the same position is ignored since it pertains to forward
     * compatibility.
     */
    private void checkForForwardCompatibleValidations() {

        ValidationEvent event = null;

        // A fatal error that is the last event takes the else branch and is reported.
        for (int i = 0; i < eventList.size(); i++) {

            // A warning also skips the event that follows it.
            event = eventList.get(i);
            if (event.getSeverity() == ValidationEvent.WARNING) {
                i++;
            }

            // A fatal error with following events: consume the errors on the
            // same position; any other event means the fatal error is reported.
            if (event.getSeverity() == ValidationEvent.FATAL_ERROR && eventList.size() > i + 1) {
                // i advances with j, so each error is compared with the event just before it,
                // which is equivalent to comparing it with the fatal error's position. For
                // example, FATAL(3,5), ERROR(3,5), ERROR(3,5) report nothing.
                for (int j = i + 1; j < eventList.size(); j++) {
                    if (eventList.get(j).getSeverity() != ValidationEvent.ERROR
                            || !checkForSameElement(eventList.get(i), eventList.get(j))) {
                        // The message added is the fatal error's, since event still refers to it.
                        // Errors already consumed are not reported. The breaking event is handled
                        // on the next outer pass. For example, FATAL(3,5), ERROR(3,5), ERROR(4,1)
                        // report the fatal error and ERROR(4,1).
                        errorMessageList.add(event.getMessage());
                        break;
                    }
                    i++;
                }
            } else {
                // Any other type of messages, log.
                errorMessageList.add(event.getMessage());
            }
        }
    }
    /**
     * Checks whether both the events pertain to the same element.
     * 
     * @param event1 First event.
     * @param event2 Following event.
     * @return <code>true</code> if they are on the same line and column, otherwise <code>false</code>.
     */
    private boolean checkForSameElement(ValidationEvent event1,
            ValidationEvent event2) {
        // Only line and column are compared, so events from different sources at the same line and
        // column count as the same element.
        if ((event1.getLocator().getColumnNumber() == event2.getLocator()
                .getColumnNumber())
                && (event1.getLocator().getLineNumber() == event2.getLocator()
                        .getLineNumber())) {
            return true;
        }
        return false;
    }
}
