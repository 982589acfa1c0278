/*
 * Saves one recording into a freshly created table and lists it back by keyword.
 */
package com.hu.fresvue.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hu.fresvue.FxTest;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.model.DataQo;

import java.util.List;

import org.junit.jupiter.api.Test;

class DataDaoTest extends FxTest {

    @Test
    void savedRecordingIsListedBackThroughTheKeywordFilterAndCarriesItsId() {
        DataDao.createTable();
        Data data = new Data(0, "TH10", "LOG_A", "2024-03-15 10:00:00", 5, 5.3f, 4.5f, 45.2f, 44.8f, "", "", "", "");
        assertTrue(DataDao.save(data));
        // The object passed in goes in with id 0 and must come back with the positive id that
        // saving assigns.
        assertTrue(data.getId() > 0);

        DataQo qo = new DataQo();
        qo.setKeyword("LOG_A");
        List<Data> list = DataDao.list(qo);
        // Exactly one row matches the keyword, and it is the saved row.
        assertEquals(1, list.size());
        assertEquals(data.getId(), list.get(0).getId());
        assertEquals(5.3f, list.get(0).getMaxTemp());
    }
}
