package com.oplus.questionnaire.data.repository;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import com.oplus.questionnaire.data.QuestionnaireFactory;
import com.oplus.questionnaire.data.local.AppDatabase;
import com.oplus.questionnaire.data.remote.QuestionnaireResult;
import com.oplus.questionnaire.data.remote.QuestionnaireService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

/** The questionnaires the repository hands on. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireRepositoryImplTest {

    /** A collector that takes only the first value gets the stored list, not an error. */
    @Test
    public void firstValueIsTheStoredList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();
        Repository repository = QuestionnaireFactory.INSTANCE.makeQuestionnaireRepository(app,
                QuestionnaireService.Companion.create(), db);
        Object first = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> FlowKt.first(repository.getQuestionnaires(), done));
        assertTrue(String.valueOf(first), first instanceof QuestionnaireResult.Success);
        db.close();
    }
}
