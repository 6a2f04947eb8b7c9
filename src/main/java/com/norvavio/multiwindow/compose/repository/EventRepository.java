/*
 * Exposes the calendar event attached to the composed message as LiveData. Each message emitted by
 * MessageRepository is looked up by id in the event table, then converted to a UI event along with
 * one alarm found by event id. addEvent, clearEvent and updateEvent then overwrite that value
 * directly.
 */
package com.norvavio.multiwindow.compose.repository;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.emailcommon.provider.Alarm;
import com.android.emailcommon.provider.EmailContent;
import com.google.common.collect.Lists;
import com.velberia.mail.compose.ComposeEventView;
import com.velberia.mail.providers.Event;
import com.android.email.providers.Message;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.dao.EventDao;

public class EventRepository {
    private MessageRepository messageRepository;
    private EventDao mDaoImpl;
    /**
     * Created by loadEvent. The setters below need loadEvent to have run first, otherwise the
     * field is null.
     */
    private MutableLiveData<Event> liveData;

    public EventRepository(MessageRepository messageRepository) {
        this.messageRepository = messageRepository;
        mDaoImpl = DaoManager.getInstance().getDao(EventDao.class);
    }

    public LiveData<Event> loadEvent() {
        if (liveData == null) {
            liveData =
                    (MutableLiveData<Event>) Transformations.switchMap(Transformations.switchMap(messageRepository.getMessageLiveData(),
                            new Function<Message, LiveData<com.android.emailcommon.provider.EmailContent.Event>>() {
                                @Override
                                public LiveData<EmailContent.Event> apply(Message input) {
                                    long messageId = input.id;
                                    EmailContent.Event eventDb = mDaoImpl.loadEvent(EmailContent.Event.CONTENT_URI, "messageKey=?", String.valueOf(messageId));
                                    if (eventDb != null) {
                                        MutableLiveData<EmailContent.Event> emailContentEventLiveData = new MutableLiveData<>();
                                        emailContentEventLiveData.setValue(eventDb);
                                        return emailContentEventLiveData;
                                    }
                                    return null;
                                }
                            }), new Function<EmailContent.Event, LiveData<Event>>() {
                                @Override
                                public LiveData<Event> apply(EmailContent.Event eventDb) {
                                    Event event = eventDb.toUiEvent();
                                    long eventId = eventDb.mId;
                                    // Only a single alarm is looked up per event.
                                    Alarm alarmDb = mDaoImpl.loadAlarm(Alarm.CONTENT_URI, "eventKey=?", String.valueOf(eventId));
                                    MutableLiveData<Event> eventLiveData = new MutableLiveData<>();
                                    if (alarmDb != null) {
                                        event.alarms.add(alarmDb.toUiAlarm());
                                    }
                                    eventLiveData.setValue(event);
                                    return eventLiveData;
                                }
                            });
        }
        return liveData;
    }

    /**
     * Reuses the current event or creates one, then overwrites its times, location and alarms.
     */
    public void addEvent() {
        Event event = liveData.getValue();
        if (event == null) {
            event = new Event();
        }
        long dueTime = System.currentTimeMillis();
        // Start at the next full hour, lasting one hour
        long startAtTime = (dueTime / 3600000L) * 3600000L + 3600000L;
        event.dtstart = startAtTime;
        event.dtend = startAtTime + 3600000L;
        event.location = "";
        // The new list drops any alarm loaded earlier and leaves only the 15-minute reminder.
        event.alarms = Lists.newArrayList();
        // Remind 15 minutes before start
        event.alarms.add(ComposeEventView.buildReminderAlarm(-900000L));
        liveData.setValue(event);
    }

    public void clearEvent() {
        // Publishing null removes the event for observers.
        liveData.setValue(null);
    }

    public void updateEvent(Event event) {
        liveData.setValue(event);
    }
}
