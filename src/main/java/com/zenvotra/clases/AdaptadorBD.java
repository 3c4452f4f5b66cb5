/*
 * Keeps a local SQLite copy of the app's content (news, businesses with tags and photos, offers,
 * festivals with days, photos and events, official venues, sponsors and one user) and rebuilds it
 * into model objects. JSON arrays flow in through the bulk insert methods, which empty the
 * relevant tables and then hand each parsed object to a single-row insert. The read methods query
 * a parent table, build each object from the cursor, and then run one query per child table to
 * fill that object's arrays. All methods share the one open connection in db, so after cerrar
 * nothing else may be called until abrir has reopened it.
 */
package com.zenvotra.clases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The public static CREATE strings are shared by both helper classes, so one schema serves two
 * database files. The tables declare no primary keys, unique columns or foreign keys. Inserting
 * the same id twice therefore stores two rows, and child rows can be written before their parent
 * row.
 */
public class AdaptadorBD {
    
    /**
     * Each TABLE_ constant is the table name used by both the CREATE statement and every query and
     * insert. Renaming one changes the SQL on both sides together, but it does not rename a table
     * already created on a device.
     */
    public static final String TABLE_NEGOCIO = "negocio";
    /**
     * latitud and longitud are declared NUMBER, which gives them SQLite's numeric affinity.
     * fotoPrincipal is TEXT and is filled by insertNegocio with a value from the full-date
     * formatter.
     */
    public static final String CREATE_TABLE_NEGOCIO = "CREATE TABLE IF NOT EXISTS " + TABLE_NEGOCIO + "(id INTEGER," +
            "idUsuario INTEGER,nombre TEXT,descripcion TEXT,direccion TEXT,idCP INTEGER,telefono TEXT,movil " +
            "TEXT,web TEXT,facebook TEXT, email TEXT,stv TEXT,fichaGoogle TEXT,idCategoria INTEGER,latitud " +
            "NUMBER,longitud NUMBER,fotoPrincipal TEXT, premium TEXT)";
    
    public static final String TABLE_DIA_NOTICIA = "dia_noticia";
    public static final String CREATE_TABLE_DIA_NOTICIA = "CREATE TABLE IF NOT EXISTS " + TABLE_DIA_NOTICIA + "(idNoticia " +
            "INTEGER,fecha TEXT)";
    
    public static final String TABLE_DIA_OFERTA = "dia_oferta";
    public static final String CREATE_TABLE_DIA_OFERTA = "CREATE TABLE IF NOT EXISTS " + TABLE_DIA_OFERTA + "(idOferta " +
            "INTEGER,fecha TEXT)";
    
    public static final String TABLE_FIESTA = "fiesta";
    public static final String CREATE_TABLE_FIESTA = "CREATE TABLE IF NOT EXISTS " + TABLE_FIESTA + "(id INTEGER, idPadre INTEGER, idPortal INTEGER, nombre TEXT, descripcion " +
            "TEXT, fechaInicio TEXT, fechaFin TEXT, estado TEXT, fotoPrincipal TEXT, cartel TEXT,fechaPublicacion TEXT)";
    
    public static final String TABLE_FIESTA_DIA = "fiesta_dia";
    public static final String CREATE_TABLE_FIESTA_DIA = "CREATE TABLE IF NOT EXISTS " + TABLE_FIESTA_DIA + "(idFiesta " +
            "INTEGER, fecha TEXT, nombre TEXT)";
    
    public static final String TABLE_FIESTA_EVENTO = "fiesta_evento";
    public static final String CREATE_TABLE_FIESTA_EVENTO = "CREATE TABLE IF NOT EXISTS " + TABLE_FIESTA_EVENTO + "(id " +
            "INTEGER, idFiesta INTEGER, descripcion TEXT, fechaInicio TEXT, fechaFin TEXT, latitud " +
            "NUMBER, longitud NUMBER)";
    
    /**
     * Schema for official venues (local_oficial). Its photos go to foto_local_oficial, linked by
     * idLocalOficial rather than by a column named idNegocio or idFiesta.
     */
    public static final String TABLE_LO = "local_oficial";
    public static final String CREATE_TABLE_LO = "CREATE TABLE IF NOT EXISTS " + TABLE_LO + "(id INTEGER,idPortal INTEGER," +
            "nombre TEXT, descripcion TEXT,link TEXT,latitud NUMBER,longitud NUMBER,horario TEXT,stv " +
            "TEXT,telefono TEXT, fotoPrincipal TEXT, stvLink TEXT, fichaGoogle TEXT)";
    
    public static final String TABLE_FOTO_LO = "foto_local_oficial";
    public static final String CREATE_TABLE_FOTO_LO = "CREATE TABLE IF NOT EXISTS " + TABLE_FOTO_LO + "(idLocalOficial " +
            "INTEGER,fecha TEXT,url TEXT)";
    
    public static final String TABLE_FOTO_FIESTA = "foto_fiesta";
    public static final String CREATE_TABLE_FOTO_FIESTA = "CREATE TABLE IF NOT EXISTS " + TABLE_FOTO_FIESTA + "(idFiesta " +
            "INTEGER, fecha TEXT, url TEXT)";
    
    public static final String TABLE_PATROCINADOR = "patrocinador";
    public static final String CREATE_TABLE_PATROCINADOR = "CREATE TABLE IF NOT EXISTS " + TABLE_PATROCINADOR
            + "(id INTEGER,idPortal INTEGER,nombre TEXT,fotoPrincipal TEXT,tipo TEXT,modificado TEXT,url TEXT)";
    
    
    public static final String TABLE_TAG_NEGOCIO = "tag_negocio";
    public static final String CREATE_TABLE_TAG_NEGOCIO = "CREATE TABLE IF NOT EXISTS " + TABLE_TAG_NEGOCIO + "(idNegocio "
            + "INTEGER,idTag INTEGER)";
    
    public static final String TABLE_FOTO_NEGOCIO = "foto_negocio";
    public static final String CREATE_TABLE_FOTO_NEGOCIO = "CREATE TABLE IF NOT EXISTS " + TABLE_FOTO_NEGOCIO + "(idNegocio " +
            "INTEGER,fecha TEXT,url TEXT)";
    
    public static final String TABLE_OFERTA = "oferta";
    public static final String CREATE_TABLE_OFERTA = "CREATE TABLE IF NOT EXISTS " + TABLE_OFERTA + "(id INTEGER,idNegocio " +
            "INTEGER,fechaPublicacion TEXT,titulo TEXT,descripcion TEXT,fotoPrincipal TEXT)";
    
    public static final String TABLE_FOTO_OFERTA = "foto_oferta";
    public static final String CREATE_TABLE_FOTO_OFERTA = "CREATE TABLE IF NOT EXISTS " + TABLE_FOTO_OFERTA + "(idOferta "
            + "INTEGER,fecha TEXT,url TEXT)";
    
    public static final String TABLE_NOTICIA = "noticia";
    public static final String CREATE_TABLE_NOTICIA = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTICIA + "(id INTEGER,idUsuario " +
            "INTEGER,titulo TEXT,encabezado TEXT,descripcion TEXT,fuente TEXT,fechaPublicacion TEXT," +
            "fotoPrincipal TEXT,estado TEXT)";
    
    public static final String TABLE_FOTO_NOTICIA = "foto_noticia";
    public static final String CREATE_TABLE_FOTO_NOTICIA = "CREATE TABLE IF NOT EXISTS " + TABLE_FOTO_NOTICIA + "(idNoticia " +
            "INTEGER,fecha TEXT,url TEXT)";
    
    public static final String CREATE_TABLE_CATEGORIA = "CREATE TABLE IF NOT EXISTS categoria(id INTEGER," +
            "nombre TEXT)";
    
    public static final String CREATE_TABLE_TAG = "CREATE TABLE IF NOT EXISTS tag(id INTEGER,nombre TEXT)";
    
    public static final String TABLE_USUARIO = "usuario";
    public static final String CREATE_TABLE_USUARIO = "CREATE TABLE IF NOT EXISTS " + TABLE_USUARIO + "(id INTEGER," +
            "idPortal INTEGER,idGoogle TEXT,email TEXT,nombre TEXT,image TEXT,imageGuardada TEXT)";
    
    /**
     * Helper for the database file named DATABASE_NAME. SQLiteOpenHelper calls onCreate only when
     * that file does not exist yet; otherwise it calls onUpgrade when the stored version is lower
     * than DATABASE_VERSION.
     */
    private static class DatabaseHelperPublic extends SQLiteOpenHelper implements AdaptadorBD.DatabaseHelper {
        public DatabaseHelperPublic(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Creates all seventeen tables in one pass. Because every statement uses IF NOT EXISTS,
         * running it against a file that already holds some of these tables does not fail.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_NOTICIA);
            db.execSQL(CREATE_TABLE_DIA_NOTICIA);
            db.execSQL(CREATE_TABLE_FOTO_NOTICIA);
            db.execSQL(CREATE_TABLE_NEGOCIO);
            db.execSQL(CREATE_TABLE_FOTO_NEGOCIO);
            db.execSQL(CREATE_TABLE_TAG_NEGOCIO);
            db.execSQL(CREATE_TABLE_OFERTA);
            db.execSQL(CREATE_TABLE_FOTO_OFERTA);
            db.execSQL(CREATE_TABLE_DIA_OFERTA);
            db.execSQL(CREATE_TABLE_LO);
            db.execSQL(CREATE_TABLE_FOTO_LO);
            db.execSQL(CREATE_TABLE_PATROCINADOR);
            db.execSQL(CREATE_TABLE_USUARIO);
            db.execSQL(CREATE_TABLE_FIESTA);
            db.execSQL(CREATE_TABLE_FIESTA_DIA);
            db.execSQL(CREATE_TABLE_FIESTA_EVENTO);
            db.execSQL(CREATE_TABLE_FOTO_FIESTA);
        }
        
        /**
         * Left empty, so a higher DATABASE_VERSION would reach this method without altering any
         * table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        
        }
    }
    
    /**
     * Same schema as DatabaseHelperPublic but stored in DATABASE_NAME_PRIVADO. The two files are
     * independent, so data written through one adapter is not visible through an adapter built on
     * the other.
     */
    private static class DatabaseHelperPrivado extends SQLiteOpenHelper implements AdaptadorBD.DatabaseHelper {
        public DatabaseHelperPrivado(Context context) {
            super(context, DATABASE_NAME_PRIVADO, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_NOTICIA);
            db.execSQL(CREATE_TABLE_DIA_NOTICIA);
            db.execSQL(CREATE_TABLE_FOTO_NOTICIA);
            db.execSQL(CREATE_TABLE_NEGOCIO);
            db.execSQL(CREATE_TABLE_FOTO_NEGOCIO);
            db.execSQL(CREATE_TABLE_TAG_NEGOCIO);
            db.execSQL(CREATE_TABLE_OFERTA);
            db.execSQL(CREATE_TABLE_FOTO_OFERTA);
            db.execSQL(CREATE_TABLE_DIA_OFERTA);
            db.execSQL(CREATE_TABLE_LO);
            db.execSQL(CREATE_TABLE_FOTO_LO);
            db.execSQL(CREATE_TABLE_PATROCINADOR);
            db.execSQL(CREATE_TABLE_USUARIO);
            db.execSQL(CREATE_TABLE_FIESTA);
            db.execSQL(CREATE_TABLE_FIESTA_DIA);
            db.execSQL(CREATE_TABLE_FIESTA_EVENTO);
            db.execSQL(CREATE_TABLE_FOTO_FIESTA);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        
        }
    }
    
    /**
     * Marker interface with no methods, implemented by both helper classes.
     */
    interface DatabaseHelper {
    }
    /**
     * File names of the two databases. Changing either one makes the app open a new, empty file,
     * and the old file remains on the device.
     */
    private static final String DATABASE_NAME = "DB_EL_VERGEL";
    private static final String DATABASE_NAME_PRIVADO = "DB_EL_VERGEL_PRIVADO";
    /**
     * Kept so getNegocios and getNegocio can pass it to Tag.listar.
     */
    private final Context context;
    /**
     * Public and reassigned by abrir. Code that copied this reference keeps the old, closed object
     * after a reopen, so callers should read the field again instead of caching it.
     */
    public SQLiteDatabase db;
    /**
     * Stored with each file and compared by SQLiteOpenHelper on open. Both helpers use the same
     * value.
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Kept for the adapter's lifetime so abrir can ask it for a new connection after cerrar has
     * closed the old one.
     */
    SQLiteOpenHelper dbHelper;
    
    /**
     * Opens the public database. The constructor does disk work, and on first use it also runs
     * onCreate, so building an adapter has a cost even before any query.
     */
    public AdaptadorBD(Context c) {
        context = c;
        dbHelper = new DatabaseHelperPublic(context);
        // getWritableDatabase creates the file and tables on first call and returns the open
        // connection used by every method below.
        db = dbHelper.getWritableDatabase();
    }
    
    /**
     * privado selects the file. For example, AdaptadorBD(ctx, true) opens DB_EL_VERGEL_PRIVADO,
     * while AdaptadorBD(ctx, false) opens the same file as AdaptadorBD(ctx).
     */
    public AdaptadorBD(Context c, boolean privado) {
        context = c;
        if(privado)
            dbHelper = new DatabaseHelperPrivado(context);
        else
            dbHelper = new DatabaseHelperPublic(context);
        
        db = dbHelper.getWritableDatabase();
    }
    
    /**
     * Reopens only when the current connection is closed. Calling it while db is open does
     * nothing, so repeated calls are harmless.
     */
    public void abrir(){
        if(!db.isOpen())
            db = dbHelper.getWritableDatabase();
    }
    
    /**
     * Closes the connection and then the helper. Any method other than abrir called after this
     * runs against a closed database.
     */
    public void cerrar(){
        if(db.isOpen())
            db.close();
        // Closing the helper as well lets a later abrir obtain a connection through
        // getWritableDatabase on the same helper.
        dbHelper.close();
    }
    
    /**
     * Writes one news row only. Its days and photos are inserted separately by insertNoticias, and
     * getNoticia reads all three back by id.
     */
    public void insertNoticia(Noticia o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idUsuario", o.getIdUsuario());
        cv.put("descripcion", o.getDescripcion());
        cv.put("encabezado", o.getEncabezado());
        cv.put("estado", o.getEstado());
        // fotoPrincipal goes through the full-date formatter, the same as fechaPublicacion, so its
        // getter must return an object with getTime(). A null value here throws before any row is
        // written.
        cv.put("fotoPrincipal", Comun.getFormatterFechaCompleta().format(o.getFotoPrincipal().getTime()));
        cv.put("fuente", o.getFuente());
        cv.put("titulo", o.getTitulo());
        cv.put("fechaPublicacion", Comun.getFormatterFechaCompleta().format(o.getFechaPublicacion().getTime()));
        db.insert(TABLE_NOTICIA, null, cv);
    }
    
    /**
     * Replaces the stored user together with everything tied to them. The user's businesses, their
     * photos and tags, and all offers with their days and photos are deleted first; then the
     * single user row is written and the businesses are inserted again.
     */
    public void insertUsuario(Usuario o) {
        // These deletes run one by one with no transaction around them. If the process stops
        // midway, some tables are emptied and others are not.
        db.delete(TABLE_NEGOCIO, null, null);
        db.delete(TABLE_FOTO_NEGOCIO, null, null);
        db.delete(TABLE_TAG_NEGOCIO, null, null);
        db.delete(TABLE_OFERTA, null, null);
        db.delete(TABLE_FOTO_OFERTA, null, null);
        db.delete(TABLE_DIA_OFERTA, null, null);
        db.delete(TABLE_USUARIO, null, null);
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idPortal", o.getIdPortal());
        cv.put("idGoogle", o.getIdGoogle());
        cv.put("image", o.getImage());
        cv.put("imageGuardada", o.getImageGuardada());
        cv.put("nombre", o.getNombre());
        cv.put("email", o.getEmail());
        db.insert(TABLE_USUARIO, null, cv);
        // Passes the user's businesses to the insertNegocios overload that matches the type
        // returned by getNegocios.
        insertNegocios(o.getNegocios());
    }
    
    /**
     * Returns the first row of the usuario table, or null when the table is empty. Because
     * insertUsuario clears the table before each insert, at most one row is normally present.
     */
    public Usuario getUsuario() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_USUARIO, null);
        Usuario user = null;
        if (c.moveToFirst())
            user = new Usuario(c);
        c.close();
        return user;
    }
    
    /**
     * Day rows are stored as TEXT. The read methods look them up by idNoticia, so the id must
     * match the parent Noticia's id.
     */
    public void insertDiaNoticia(DiaNoticia o) {
        ContentValues cv = new ContentValues();
        cv.put("idNoticia", o.getIdNoticia());
        // Uses getFormatterFecha, while photo dates below use getFormatterFechaCompleta. Whatever
        // reads fecha back must parse it with the matching format.
        cv.put("fecha", Comun.getFormatterFecha().format(o.getFecha().getTime()));
        db.insert(TABLE_DIA_NOTICIA, null, cv);
    }
    
    public void insertFotoNoticia(FotoNoticia o) {
        ContentValues cv = new ContentValues();
        cv.put("idNoticia", o.getIdNoticia());
        cv.put("url", o.getUrl());
        cv.put("fecha", Comun.getFormatterFechaCompleta().format(o.getFecha().getTime()));
        db.insert(TABLE_FOTO_NOTICIA, null, cv);
    }
    
    /**
     * Stores the offer row only. Days and photos are written by the callers insertOfertas, and
     * getOfertas links an offer to its business through idNegocio.
     */
    public void insertOferta(Oferta o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idNegocio", o.getIdNegocio());
        cv.put("descripcion", o.getDescripcion());
        cv.put("fotoPrincipal", Comun.getFormatterFechaCompleta().format(o.getFotoPrincipal().getTime()));
        cv.put("titulo", o.getTitulo());
        cv.put("fechaPublicacion", Comun.getFormatterFechaCompleta().format(o.getFechaPublicacion().getTime()));
        db.insert(TABLE_OFERTA, null, cv);
    }
    
    /**
     * Stores the festival row. fechaInicio and fechaFin become TEXT, and getFiestas sorts on that
     * text.
     */
    public void insertFiesta(Fiesta o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
    	cv.put("nombre", o.getNombre());
        cv.put("idPadre", o.getIdPadre());
        cv.put("idPortal", o.getIdPortal());
        cv.put("cartel", o.getCartel());
    	cv.put("estado", o.getEstado());
        cv.put("descripcion", o.getDescripcion());
        cv.put("fotoPrincipal", Comun.getFormatterFechaCompleta().format(o.getFotoPrincipal().getTime()));
        cv.put("fechaPublicacion", Comun.getFormatterFechaCompleta().format(o.getFechaPublicacion().getTime()));
        cv.put("fechaInicio", Comun.getFormatterFechaCompleta().format(o.getFechaInicio().getTime()));
        cv.put("fechaFin", Comun.getFormatterFechaCompleta().format(o.getFechaFin().getTime()));
        db.insert(TABLE_FIESTA, null, cv);
    }
    
    /**
     * Event times are stored as text from the full-date formatter. getFiestas and getFiesta order
     * events by these two columns as strings.
     */
    public void insertFiestaEvento(FiestaEvento o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idFiesta", o.getIdFiesta());
        cv.put("descripcion", o.getDescripcion());
        cv.put("fechaInicio", Comun.getFormatterFechaCompleta().format(o.getFechaInicio().getTime()));
        // put accepts the boxed numeric type returned by the getters, and the NUMBER columns keep
        // it numeric.
        cv.put("latitud", o.getLatitud());
        cv.put("longitud", o.getLongitud());
        cv.put("fechaFin", Comun.getFormatterFechaCompleta().format(o.getFechaFin().getTime()));
        db.insert(TABLE_FIESTA_EVENTO, null, cv);
    }
    
    public void insertDiaOferta(DiaOferta o) {
        ContentValues cv = new ContentValues();
        cv.put("idOferta", o.getIdOferta());
        cv.put("fecha", Comun.getFormatterFecha().format(o.getFecha().getTime()));
        db.insert(TABLE_DIA_OFERTA, null, cv);
    }
    
    /**
     * Each festival day is one row. There is nothing to stop duplicates, so the same day inserted
     * twice appears twice in getFiestas.
     */
    public void insertFiestaDia(FiestaDia o) {
        ContentValues cv = new ContentValues();
        cv.put("idFiesta", o.getIdFiesta());
    	cv.put("nombre", o.getNombre());
        cv.put("fecha", Comun.getFormatterFecha().format(o.getFecha().getTime()));
        db.insert(TABLE_FIESTA_DIA, null, cv);
    }
    
    public void insertFotoOferta(FotoOferta o) {
        ContentValues cv = new ContentValues();
        cv.put("idOferta", o.getIdOferta());
        cv.put("url", o.getUrl());
        cv.put("fecha", Comun.getFormatterFechaCompleta().format(o.getFecha().getTime()));
        db.insert(TABLE_FOTO_OFERTA, null, cv);
    }
    
    /**
     * Writes every column of the negocio schema. Tags and photos go to their own tables through
     * insertTagNegocio and insertFotoNegocio.
     */
    public void insertNegocio(Negocio o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idUsuario", o.getIdUsuario());
        cv.put("idCategoria", o.getIdCategoria());
        cv.put("idCP", o.getIdCP());
        cv.put("nombre", o.getNombre());
        cv.put("telefono", o.getTelefono());
        cv.put("movil", o.getMovil());
        cv.put("descripcion", o.getDescripcion());
        cv.put("direccion", o.getDireccion());
        cv.put("web", o.getWeb());
        cv.put("facebook", o.getFacebook());
        cv.put("email", o.getEmail());
        cv.put("stv", o.getStv());
        cv.put("fichaGoogle", o.getFichaGoogle());
        cv.put("premium", o.getPremium());
        cv.put("latitud", o.getLatitud());
        cv.put("longitud", o.getLongitud());
        // Like insertNoticia, fotoPrincipal is formatted as a date. A null getFotoPrincipal throws
        // NullPointerException and no row is inserted.
        cv.put("fotoPrincipal", Comun.getFormatterFechaCompleta().format(o.getFotoPrincipal().getTime()));
        db.insert(TABLE_NEGOCIO, null, cv);
    }
    
    public void insertLocalOficial(LocalOficial o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idPortal", o.getIdPortal());
        cv.put("link", o.getLink());
        cv.put("nombre", o.getNombre());
        cv.put("stv", o.getStv());
        cv.put("stvLink", o.getStvLink());
        cv.put("fichaGoogle", o.getFichaGoogle());
        cv.put("descripcion", o.getDescripcion());
        cv.put("latitud", o.getLatitud());
        cv.put("horario", o.getHorario());
        cv.put("longitud", o.getLongitud());
        cv.put("telefono", o.getTelefono());
        cv.put("fotoPrincipal", Comun.getFormatterFechaCompleta().format(o.getFotoPrincipal().getTime()));
        db.insert(TABLE_LO, null, cv);
    }
    
    /**
     * Sponsor rows. getBigPatro later selects among them by the tipo value.
     */
    public void insertPatrocinador(Patrocinador o) {
        ContentValues cv = new ContentValues();
        cv.put("id", o.getId());
        cv.put("idPortal", o.getIdPortal());
        cv.put("tipo", o.getTipo());
        cv.put("nombre", o.getNombre());
        // Only modificado is date-formatted here; fotoPrincipal is stored as returned by its
        // getter.
        cv.put("modificado", Comun.getFormatterFechaCompleta().format(o.getModificado().getTime()));
        cv.put("fotoPrincipal", o.getFotoPrincipal());
        cv.put("url", o.getUrl());
        db.insert(TABLE_PATROCINADOR, null, cv);
    }
    
    /**
     * Links one business to one tag by id. Only ids are stored, and getNegocios turns them back
     * into Tag objects from Tag.listar.
     */
    public void insertTagNegocio(int idNegocio, int idTag) {
        ContentValues cv = new ContentValues();
        cv.put("idNegocio", idNegocio);
        cv.put("idTag", idTag);
        db.insert(TABLE_TAG_NEGOCIO, null, cv);
    }
    
    public void insertFotoNegocio(FotoNegocio o) {
        ContentValues cv = new ContentValues();
        cv.put("idNegocio", o.getIdNegocio());
        cv.put("url", o.getUrl());
        cv.put("fecha", Comun.getFormatterFechaCompleta().format(o.getFecha().getTime()));
        db.insert(TABLE_FOTO_NEGOCIO, null, cv);
    }
    
    public void insertFotoLO(FotoLocalOficial o) {
        ContentValues cv = new ContentValues();
        cv.put("idLocalOficial", o.getIdLocalOficial());
        cv.put("url", o.getUrl());
        cv.put("fecha", Comun.getFormatterFechaCompleta().format(o.getFecha().getTime()));
        db.insert(TABLE_FOTO_LO, null, cv);
    }
    
    public void insertFotoFiesta(FotoFiesta o) {
        ContentValues cv = new ContentValues();
        cv.put("idFiesta", o.getIdFiesta());
        cv.put("url", o.getUrl());
        cv.put("fecha", Comun.getFormatterFechaCompleta().format(o.getFecha().getTime()));
        db.insert(TABLE_FOTO_FIESTA, null, cv);
    }
    
    /**
     * Replaces all news. The three news tables are emptied first, then each array element is
     * parsed and written with its days and photos. An empty array leaves the tables empty.
     */
    public void insertNoticias(JSONArray array) {
        db.delete(TABLE_NOTICIA, null, null);
        db.delete(TABLE_FOTO_NOTICIA, null, null);
        db.delete(TABLE_DIA_NOTICIA, null, null);
        // Every insert inside the loop commits on its own, because no transaction wraps the loop.
        for (int i = 0; i < array.length(); i++) {
            try {
                Noticia noti = new Noticia(array.getJSONObject(i));
                insertNoticia(noti);
                for (DiaNoticia dia : noti.getDias())
                    insertDiaNoticia(dia);
                for (FotoNoticia foto : noti.getFotos())
                    insertFotoNoticia(foto);
            } catch (JSONException e) {
                // A malformed element is logged and skipped, and the loop goes on. For example,
                // with three elements where the second fails to parse, elements one and three are
                // stored.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same replace-all pattern as insertNoticias, for offers and their days and photos.
     */
    public void insertOfertas(JSONArray array) {
        db.delete(TABLE_OFERTA, null, null);
        db.delete(TABLE_FOTO_OFERTA, null, null);
        db.delete(TABLE_DIA_OFERTA, null, null);
        for (int i = 0; i < array.length(); i++) {
            try {
                Oferta ofer = new Oferta(array.getJSONObject(i));
                insertOferta(ofer);
                for (DiaOferta dia : ofer.getDias())
                    insertDiaOferta(dia);
                for (FotoOferta foto : ofer.getFotos())
                    insertFotoOferta(foto);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Unlike the JSONArray overload, it deletes nothing first. Offers are appended, so inserting
     * the same offers twice doubles their rows.
     */
    public void insertOfertas(Oferta [] ofertas) {
    	for (Oferta ofer : ofertas) {
    		insertOferta(ofer);
            for (DiaOferta dia : ofer.getDias())
                insertDiaOferta(dia);
            for (FotoOferta foto : ofer.getFotos())
                insertFotoOferta(foto);
        }
    }
    
    /**
     * Empties the business, business-photo and business-tag tables. Offer tables are not cleared
     * here.
     */
    public void insertNegocios(JSONArray array) {
        db.delete(TABLE_NEGOCIO, null, null);
        db.delete(TABLE_FOTO_NEGOCIO, null, null);
        db.delete(TABLE_TAG_NEGOCIO, null, null);
        Negocio neg;
        for (int i = 0; i < array.length(); i++) {
            try {
                neg = new Negocio(array.getJSONObject(i));
                // Tag and photo rows are written before the business row. This order works because
                // the schema has no foreign keys.
                for (Tag tag : neg.getTags())
                    insertTagNegocio(neg.getId(), tag.getId());
                for (FotoNegocio foto : neg.getFotos())
                    insertFotoNegocio(foto);
                // A JSONException thrown by the Negocio constructor skips the whole business. If
                // one of the insert calls throws instead, the tag and photo rows already written
                // for that business stay in the tables.
                insertNegocio(neg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Empties all four festival tables, then writes photos, days and events before each festival
     * row.
     */
    public void insertFiestas(JSONArray array) {
        db.delete(TABLE_FIESTA, null, null);
        db.delete(TABLE_FOTO_FIESTA, null, null);
        db.delete(TABLE_FIESTA_DIA, null, null);
        db.delete(TABLE_FIESTA_EVENTO, null, null);
        Fiesta fiesta;
        for (int i = 0; i < array.length(); i++) {
            try {
            	fiesta = new Fiesta(array.getJSONObject(i));
                for (FotoFiesta foto : fiesta.getFotos())
                    insertFotoFiesta(foto);
                for (FiestaDia dia : fiesta.getDias())
                    insertFiestaDia(dia);
                for (FiestaEvento evento : fiesta.getEventos())
                    insertFiestaEvento(evento);
                insertFiesta(fiesta);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Appends businesses without deleting first. For each one it also passes its offers to
     * insertOfertas, which is the reason insertUsuario clears the offer tables before calling
     * insertNegocios.
     */
    public void insertNegocios(Negocio [] negs) {
        for (Negocio neg : negs) {
            for (Tag tag : neg.getTags())
                insertTagNegocio(neg.getId(), tag.getId());
            for (FotoNegocio foto : neg.getFotos())
                insertFotoNegocio(foto);
            insertNegocio(neg);
            insertOfertas(neg.getOfertas());
        }
    }
    
    /**
     * Replace-all for official venues and their photos, following the same skip-on-JSONException
     * rule as the other bulk inserts.
     */
    public void insertLocalesOficiales(JSONArray array) {
        db.delete(TABLE_LO, null, null);
        db.delete(TABLE_FOTO_LO, null, null);
        LocalOficial lo;
        for (int i = 0; i < array.length(); i++) {
            try {
                lo = new LocalOficial(array.getJSONObject(i));
                for (FotoLocalOficial foto : lo.getFotos())
                    insertFotoLO(foto);
                insertLocalOficial(lo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Replace-all for sponsors. Sponsors have no child tables, so only one table is emptied.
     */
    public void insertPatrocinadores(JSONArray array) {
        db.delete(TABLE_PATROCINADOR, null, null);
        Patrocinador patro;
        for (int i = 0; i < array.length(); i++) {
            try {
                patro = new Patrocinador(array.getJSONObject(i));
                insertPatrocinador(patro);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Loads every business with its tags and photos. It runs one query for businesses, then two
     * more per business, so N businesses cost 2N+1 queries.
     */
    public Negocio[] getNegocios() {
        Tag[] tags;
        try {
            // The full tag list is read once and reused for every business. If listing fails, the
            // list is empty and every tag slot below stays null.
            tags = Tag.listar(context);
        } catch (JSONException e1) {
            tags = new Tag[]{};
            e1.printStackTrace();
        }
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NEGOCIO, null);
        // The array is sized from the row count, so the do-while fills exactly that many slots
        // while i advances once per row.
        Negocio[] negs = new Negocio[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                negs[i] = new Negocio(c);
                // The id is concatenated into the SQL, which works because getId yields a number.
                Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_TAG_NEGOCIO + " WHERE idNegocio = " + negs[i].getId(), null);
                negs[i].setTags(new Tag[c1.getCount()]);
                int j = 0;
                if (c1.moveToFirst()) {
                    do {
                        int idTag = c1.getInt(c1.getColumnIndex("idTag"));
                        // Every known tag is compared with idTag, and the last match is kept. For
                        // example, a business with tag rows 3 and 9, where only tag 3 is known,
                        // gets tags [Tag3, null], because j advances even when no tag matches.
                        for (Tag tag : tags) {
                            if (idTag == tag.getId())
                                negs[i].getTags()[j] = tag;
                        }
                        j++;
                    } while (c1.moveToNext());
                }
                c1.close();
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_NEGOCIO + " WHERE idNegocio = " + negs[i].getId(), null);
                // The photo array length equals the number of photo rows, so each row fills one
                // slot in cursor order.
                negs[i].setFotos(new FotoNegocio[c2.getCount()]);
                j = 0;
                if (c2.moveToFirst())
                    do {
                        negs[i].getFotos()[j] = new FotoNegocio(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return negs;
    }
    
    /**
     * Same loading as getNegocios for one id. If several rows share the id, only the first
     * returned row is used. It returns null when no row matches, and then no child query runs.
     */
    public Negocio getNegocio(int id) {
        Tag[] tags;
        try {
            tags = Tag.listar(context);
        } catch (JSONException e1) {
            tags = new Tag[]{};
            e1.printStackTrace();
        }
        // Here the id is bound as a query argument, while the child queries below build their SQL
        // by concatenation.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NEGOCIO + " WHERE id = ?", new String[]{String.valueOf(id)});
        Negocio neg = null;
        if (c.moveToFirst()) {
            neg = new Negocio(c);
            Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_TAG_NEGOCIO + " WHERE idNegocio = " + neg.getId(), null);
            neg.setTags(new Tag[c1.getCount()]);
            int j = 0;
            if (c1.moveToFirst()) {
                do {
                    int idTag = c1.getInt(c1.getColumnIndex("idTag"));
                    for (Tag tag : tags) {
                        if (idTag == tag.getId())
                            neg.getTags()[j] = tag;
                    }
                    j++;
                } while (c1.moveToNext());
            }
            c1.close();
            Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_NEGOCIO + " WHERE idNegocio = " + neg.getId(), null);
            neg.setFotos(new FotoNegocio[c2.getCount()]);
            j = 0;
            if (c2.moveToFirst())
                do {
                    neg.getFotos()[j] = new FotoNegocio(c2);
                    j++;
                } while (c2.moveToNext());
            c2.close();
        }
        c.close();
        return neg;
    }
    
    /**
     * Loads all news with their days and photos, using one query per child table per news row. The
     * rows come back in whatever order SQLite returns, since no ORDER BY is given.
     */
    public Noticia[] getNoticias() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NOTICIA, null);
        Noticia[] notis = new Noticia[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                notis[i] = new Noticia(c);
                // Days are matched to the news item by idNoticia. If no day rows match, an empty
                // array is set rather than null.
                Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_DIA_NOTICIA + " WHERE idNoticia = " + notis[i].getId(), null);
                notis[i].setDias(new DiaNoticia[c1.getCount()]);
                int j = 0;
                if (c1.moveToFirst()) {
                    do {
                        notis[i].getDias()[j] = new DiaNoticia(c1);
                        j++;
                    } while (c1.moveToNext());
                }
                c1.close();
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_NOTICIA + " WHERE idNoticia = " + notis[i].getId(), null);
                notis[i].setFotos(new FotoNoticia[c2.getCount()]);
                j = 0;
                if (c2.moveToFirst())
                    do {
                        notis[i].getFotos()[j] = new FotoNoticia(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return notis;
    }
    
    /**
     * Single-item version of getNoticias. It returns null when no news row has that id.
     */
    public Noticia getNoticia(int id) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NOTICIA + " WHERE id = ?", new String[]{String.valueOf(id)});
        Noticia noti = null;
        if (c.moveToFirst()) {
            noti = new Noticia(c);
            Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_DIA_NOTICIA + " WHERE idNoticia = " + noti.getId(), null);
            noti.setDias(new DiaNoticia[c1.getCount()]);
            int j = 0;
            if (c1.moveToFirst()) {
                do {
                    noti.getDias()[j] = new DiaNoticia(c1);
                    j++;
                } while (c1.moveToNext());
            }
            c1.close();
            Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_NOTICIA + " WHERE idNoticia = " + noti.getId(), null);
            noti.setFotos(new FotoNoticia[c2.getCount()]);
            j = 0;
            if (c2.moveToFirst())
                do {
                    noti.getFotos()[j] = new FotoNoticia(c2);
                    j++;
                } while (c2.moveToNext());
            c2.close();
        }
        c.close();
        return noti;
    }

    /**
     * Festivals are sorted by the text in fechaInicio, then fechaFin. The order follows the string
     * form written by the full-date formatter, not a parsed date.
     */
    public Fiesta[] getFiestas() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FIESTA + " ORDER BY fechaInicio, fechaFin", null);
        Fiesta[] fiestas = new Fiesta[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                fiestas[i] = new Fiesta(c);
                Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_FIESTA_DIA + " WHERE idFiesta = " + fiestas[i].getId(), null);
                fiestas[i].setDias(new FiestaDia[c1.getCount()]);
                int j = 0;
                if (c1.moveToFirst()) {
                    do {
                        fiestas[i].getDias()[j] = new FiestaDia(c1);
                        j++;
                    } while (c1.moveToNext());
                }
                c1.close();
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_FIESTA + " WHERE idFiesta = " + fiestas[i].getId(), null);
                fiestas[i].setFotos(new FotoFiesta[c2.getCount()]);
                j = 0;
                if (c2.moveToFirst())
                    do {
                        fiestas[i].getFotos()[j] = new FotoFiesta(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                // Events are the third child query and carry their own ORDER BY, so each
                // festival's events are sorted by start and then end text.
                Cursor c3 = db.rawQuery("SELECT * FROM " + TABLE_FIESTA_EVENTO + " WHERE idFiesta = " + fiestas[i].getId() + " ORDER BY fechaInicio, fechaFin", null);
                fiestas[i].setEventos(new FiestaEvento[c3.getCount()]);
                j = 0;
                if (c3.moveToFirst())
                    do {
                        fiestas[i].getEventos()[j] = new FiestaEvento(c3);
                        j++;
                    } while (c3.moveToNext());
                c3.close();
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return fiestas;
    }
    
    /**
     * Returns one festival with days, photos and ordered events, or null when the id is absent.
     * The festival query itself has no ORDER BY.
     */
    public Fiesta getFiesta(int id) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FIESTA + " WHERE id = ?", new String[]{String.valueOf(id)});
    	Fiesta fiesta = null;
        if (c.moveToFirst()) {
            fiesta = new Fiesta(c);
            Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_FIESTA_DIA + " WHERE idFiesta = " + fiesta.getId(), null);
            fiesta.setDias(new FiestaDia[c1.getCount()]);
            int j = 0;
            if (c1.moveToFirst()) {
                do {
                    fiesta.getDias()[j] = new FiestaDia(c1);
                    j++;
                } while (c1.moveToNext());
            }
            c1.close();
            Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_FIESTA + " WHERE idFiesta = " + fiesta.getId(), null);
            fiesta.setFotos(new FotoFiesta[c2.getCount()]);
            j = 0;
            if (c2.moveToFirst())
                do {
                    fiesta.getFotos()[j] = new FotoFiesta(c2);
                    j++;
                } while (c2.moveToNext());
            c2.close();
            Cursor c3 = db.rawQuery("SELECT * FROM " + TABLE_FIESTA_EVENTO + " WHERE idFiesta = " + fiesta.getId() + " ORDER BY fechaInicio, fechaFin", null);
            fiesta.setEventos(new FiestaEvento[c3.getCount()]);
            j = 0;
            if (c3.moveToFirst())
                do {
                    fiesta.getEventos()[j] = new FiestaEvento(c3);
                    j++;
                } while (c3.moveToNext());
            c3.close();
        }
        c.close();
        return fiesta;
    }

    /**
     * Like getOfertas() but also attaches each offer's business. The lookup scans the given array
     * for every offer, so O offers and B businesses take O×B comparisons.
     */
    public Oferta[] getOfertas(Negocio[] negocios) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_OFERTA, null);
        Oferta[] ofers = new Oferta[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                ofers[i] = new Oferta(c);
                Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_DIA_OFERTA + " WHERE idOferta = " + ofers[i].getId(), null);
                ofers[i].setDias(new DiaOferta[c1.getCount()]);
                int j = 0;
                if (c1.moveToFirst()) {
                    do {
                        ofers[i].getDias()[j] = new DiaOferta(c1);
                        j++;
                    } while (c1.moveToNext());
                }
                c1.close();
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_OFERTA + " WHERE idOferta = " + ofers[i].getId(), null);
                ofers[i].setFotos(new FotoOferta[c2.getCount()]);
                j = 0;
                if (c2.moveToFirst())
                    do {
                        ofers[i].getFotos()[j] = new FotoOferta(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                // If no business has the offer's idNegocio, setNegocio is never called for that
                // offer. If several do, the last one in the array wins. A null array throws here.
                for (Negocio negocio : negocios) {
                    if (negocio.getId() == ofers[i].getIdNegocio())
                        ofers[i].setNegocio(negocio);
                }
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return ofers;
    }
    
    /**
     * Loads every offer with its days and photos without attaching a business.
     */
    public Oferta[] getOfertas() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_OFERTA, null);
        Oferta[] ofers = new Oferta[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                ofers[i] = new Oferta(c);
                Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_DIA_OFERTA + " WHERE idOferta = " + ofers[i].getId(), null);
                ofers[i].setDias(new DiaOferta[c1.getCount()]);
                int j = 0;
                if (c1.moveToFirst()) {
                    do {
                        ofers[i].getDias()[j] = new DiaOferta(c1);
                        j++;
                    } while (c1.moveToNext());
                }
                c1.close();
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_OFERTA + " WHERE idOferta = " + ofers[i].getId(), null);
                ofers[i].setFotos(new FotoOferta[c2.getCount()]);
                j = 0;
                if (c2.moveToFirst())
                    do {
                        ofers[i].getFotos()[j] = new FotoOferta(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return ofers;
    }
    
    /**
     * One offer with days and photos, or null when the id is absent. The business is not attached.
     */
    public Oferta getOferta(int id) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_OFERTA + " WHERE id = ?", new String[]{String.valueOf(id)});
        Oferta ofer = null;
        if (c.moveToFirst()) {
            ofer = new Oferta(c);
            Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_DIA_OFERTA + " WHERE idOferta = " + ofer.getId(), null);
            ofer.setDias(new DiaOferta[c1.getCount()]);
            int j = 0;
            if (c1.moveToFirst()) {
                do {
                    ofer.getDias()[j] = new DiaOferta(c1);
                    j++;
                } while (c1.moveToNext());
            }
            c1.close();
            Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_OFERTA + " WHERE idOferta = " + ofer.getId(), null);
            ofer.setFotos(new FotoOferta[c2.getCount()]);
            j = 0;
            if (c2.moveToFirst())
                do {
                    ofer.getFotos()[j] = new FotoOferta(c2);
                    j++;
                } while (c2.moveToNext());
            c2.close();
        }
        c.close();
        return ofer;
    }
    
    /**
     * Offers for one business. An id with no offers gives an empty array rather than null.
     */
    public Oferta[] getOfertas(int idNegocio) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_OFERTA + " WHERE idNegocio = ?", new String[]{String.valueOf(idNegocio)});
        Oferta[] ofers = new Oferta[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                ofers[i] = new Oferta(c);
                Cursor c1 = db.rawQuery("SELECT * FROM " + TABLE_DIA_OFERTA + " WHERE idOferta = " + ofers[i].getId(), null);
                ofers[i].setDias(new DiaOferta[c1.getCount()]);
                int j = 0;
                if (c1.moveToFirst()) {
                    do {
                        ofers[i].getDias()[j] = new DiaOferta(c1);
                        j++;
                    } while (c1.moveToNext());
                }
                c1.close();
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_OFERTA + " WHERE idOferta = " + ofers[i].getId(), null);
                ofers[i].setFotos(new FotoOferta[c2.getCount()]);
                j = 0;
                if (c2.moveToFirst())
                    do {
                        ofers[i].getFotos()[j] = new FotoOferta(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return ofers;
    }
    
    /**
     * Loads all official venues with their photos, matched through idLocalOficial.
     */
    public LocalOficial[] getLocalesOficiales() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_LO, null);
        LocalOficial[] locales = new LocalOficial[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                locales[i] = new LocalOficial(c);
                Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_LO + " WHERE idLocalOficial = " + locales[i].getId(), null);
                locales[i].setFotos(new FotoLocalOficial[c2.getCount()]);
                int j = 0;
                if (c2.moveToFirst())
                    do {
                        locales[i].getFotos()[j] = new FotoLocalOficial(c2);
                        j++;
                    } while (c2.moveToNext());
                c2.close();
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return locales;
    }
    
    /**
     * One venue with its photos, or null when no row has that id.
     */
    public LocalOficial getLocalOficial(int id) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_LO + " WHERE id = ?", new String[]{String.valueOf(id)});
        LocalOficial local = null;
        if (c.moveToFirst()) {
            local = new LocalOficial(c);
            Cursor c2 = db.rawQuery("SELECT * FROM " + TABLE_FOTO_LO + " WHERE idLocalOficial = " + local.getId(), null);
            local.setFotos(new FotoLocalOficial[c2.getCount()]);
            int j = 0;
            if (c2.moveToFirst())
                do {
                    local.getFotos()[j] = new FotoLocalOficial(c2);
                    j++;
                } while (c2.moveToNext());
            c2.close();
        }
        c.close();
        return local;
    }
    
    /**
     * Returns one randomly chosen sponsor whose tipo is exactly 'BIG', or null when there is none.
     * Each call may return a different row.
     */
    public Patrocinador getBigPatro() {
        // ORDER BY RANDOM() LIMIT 1 has SQLite shuffle the matching rows and keep one, so the
        // choice is made in the query rather than in Java.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_PATROCINADOR + " WHERE tipo = 'BIG' ORDER BY RANDOM() LIMIT 1;", null);
        Patrocinador patro = null;
        if (c.moveToFirst())
            patro = new Patrocinador(c);
        c.close();
        return patro;
    }
    
    /**
     * Returns all sponsors in query order with no child data. An empty table gives a zero-length
     * array.
     */
    public Patrocinador[] getPatrocinadores() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_PATROCINADOR, null);
        Patrocinador[] patrocinadores = new Patrocinador[c.getCount()];
        int i = 0;
        if (c.moveToFirst()) {
            do {
                patrocinadores[i] = new Patrocinador(c);
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return patrocinadores;
    }
    
}
