/*
 * Guice module that wires the shelf's data layer. It binds DAO and listener interfaces to concrete
 * classes and supplies a named list for injection.
 */
package com.elnoren.bookshelf;

import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.dao.SqliteBookDao;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import lib.core.dao.BookDao;
import lib.core.dao.ContactEventListener;
import lib.core.dao.RecordDao;
import lib.core.dao.ShelfDao;
import lib.core.shelf.ShelfManager;
import lib.core.shelf.data.JsonRequestHelper;
import lib.core.shelf.data.RecordDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class BookShelfModule extends AbstractModule {

    @Override
    public void configure() {
        // Untargeted binding, so Guice builds ShelfManager itself.
        bind(ShelfManager.class);
        bind(ContactEventListener.class).to(ClassifyDao.class);
        bind(RecordDao.class).to(RecordDaoImpl.class);
        // 搜索历史
        bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<>());
        bind(ShelfDao.class).to(JsonRequestHelper.class);
        bind(BookDao.class).to(SqliteBookDao.class);
    }
}
