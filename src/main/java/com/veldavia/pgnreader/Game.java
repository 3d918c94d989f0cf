package com.veldavia.pgnreader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a ChessGraphBoard for viewing recorded games from the "games" table. It also keeps the
 * settings in SharedPreferences, autoplay, and the id of the current record.
 */
public class Game {
    final public static String APP_PREFERENCES = "settings";

    private GameSettings settings;
    private AssetManager assetManager;
    private TextView whitePlayerView, blackPlayerView;
    private ImageButton favoriteButton, playButton;
    private Generator generator;

    private SharedPreferences preferences;
    private Context context;

    private boolean gameOver = false; //признак конца игры (сделан мат, пат, ничья и т.п.)
    private String[] drawText; //массив с описанием окончания игры
    private GameResult result; //результат игры
    private long currentId = 1; //идентификатор текущей записи

    private boolean autoplay = false; //признак режима автоматического просмотра записи партии
    private Timer autoplayTimer; //таймер для автоматического просмотра записи партии
    private TimerTask autoplayTimerTask; //таск для автоматического просмотра записи партии
    private int autoplaySpeed = 2000; //интервал переключения ходов в автоматическом режиме

    private ChessGraphBoard board; //индикатор текущей позиции

    private SQLiteDatabase db; //база данных

    public Game(ChessGraphBoard board, SharedPreferences sharedPreferences, Context context, AssetManager assetManager) {
        this.assetManager = assetManager;
        // The generator must exist before initBoard, because initBoard hands it to the board.
        createGenerator();

        this.board = board;
        initBoard(BoardMode.History);
        board.setOnMoveListener(new OnMoveListener() {
            public void onMove() {
                onMoveHandler();
            }
        });

        Hash.stringKeysToLongKeys();
        preferences = sharedPreferences;
        // Defaults are created first. loadSettings writes into this object and only replaces the
        // fields whose keys are stored.
        setDefaultSettings(); //устанавливаем значения по умолчанию
        loadSettings(); //загружаем настройки из файла
        // Applied before context is assigned; applySettings only touches the board.
        applySettings(); //применяем настройки
        this.context = context;

        ChessDBHelper dbHelper = new ChessDBHelper(context);
        // The database is opened last, so no load method works until construction finishes.
        db = dbHelper.getWritableDatabase();
    }
    //если проигрывание звуков не отключено, то воспроизводим указанный звук
    private void playSound(final int id) {
        // The sounds setting is read each time, so a change through setSettings takes effect on
        // the next move.
        if (!settings.sounds)
            return;
        //создаем новый поток для воспроизведения звука и запускаем его с указанным звуком
        new Thread() {
            // The id is handed to the anonymous Thread through this chained setter, so start()
            // runs with the given resource.
            private int id;

            public Thread setId(int id) {
                this.id = id;
                return this;
            }

            @Override
            public void run() {
                // MediaPlayer.create returns null when the resource cannot be played; that case is
                // skipped quietly.
                MediaPlayer player = MediaPlayer.create(context, id);
                if (player != null) {
                    // Each sound gets its own player, released once it has played.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }
            }
        }.setId(id).start();
    }
    //применяем текущие настройки из настроек игры
    private void applySettings() {
        // Only the board's display flags and skins depend on settings; the autoplay speed is read
        // when playGame starts.
        board.lastMove = settings.lastMove;
        board.legalMoves = settings.legalMoves;
        board.setFieldsSkin(settings.fieldsSkin);
        board.setFiguresSkin(settings.figuresSkin);
    }
    //загрузка настроек из файла
    private void loadSettings() {
        //переносим настройки из файла в объект настроек внутри игры

        //воспроизведение звука
        if (preferences.contains("sounds"))
            settings.sounds = preferences.getBoolean("sounds", settings.sounds);
        //выделение последнего хода
        if (preferences.contains("lastMove"))
            settings.lastMove = preferences.getBoolean("lastMove", settings.lastMove);
        //отображение доступных ходов
        if (preferences.contains("legalMoves"))
            settings.legalMoves = preferences.getBoolean("legalMoves", settings.legalMoves);
        //автосохранение
        if (preferences.contains("autosave"))
            settings.autosave = preferences.getBoolean("autosave", settings.autosave);
        //скин доски
        if (preferences.contains("fieldsSkin"))
            settings.fieldsSkin = (int) (preferences.getLong("fieldsSkin", settings.fieldsSkin));
        //скин фигур
        if (preferences.contains("figuresSkin"))
            settings.figuresSkin = (int) (preferences.getLong("figuresSkin", settings.figuresSkin));
        //уровень AI
        if (preferences.contains("level"))
            settings.level = (int) (preferences.getLong("level", settings.level));
        //использовать книгу дебютов
        if (preferences.contains("book"))
            settings.useOpeningsBook = preferences.getBoolean("book", settings.useOpeningsBook);
        //идентификатор текущей записи
        if (preferences.contains("currentId"))
            currentId = preferences.getLong("currentId", 1);
        //скорость автоматического режима просмотра записи шахматной партии
        if (preferences.contains("autoplaySpeed"))
            settings.autoplaySpeed = preferences.getInt("autoplaySpeed", settings.autoplaySpeed);
    }
    //сохранение настроек в файл
    private void saveSettings() {
        //переносим настройки из объекта настроек внутри игры в файл настроек

        SharedPreferences.Editor editor = preferences.edit();
        //воспроизведение звука
        editor.putBoolean("sounds", settings.sounds);
        //выделение последнего хода
        editor.putBoolean("lastMove", settings.lastMove);
        //отображение доступных ходов
        editor.putBoolean("legalMoves", settings.legalMoves);
        //автосохранение
        editor.putBoolean("autosave", settings.autosave);
        //скин доски
        editor.putLong("fieldsSkin", settings.fieldsSkin);
        //скин фигур
        editor.putLong("figuresSkin", settings.figuresSkin);
        //уровень AI
        editor.putLong("level", settings.level);
        //использовать книгу дебютов
        editor.putBoolean("book", settings.useOpeningsBook);
        //идентификатор текущей записи
        editor.putLong("currentId", currentId);
        //скорость автоматического режима просмотра записи шахматной партии
        editor.putInt("autoplaySpeed", settings.autoplaySpeed);

        // apply() writes in the background. Keys must keep the types used in loadSettings: skins
        // and level go in as long, autoplaySpeed as int. A mismatch makes the typed getter throw.
        editor.apply();
    }
    //устанавливаем настройки по умолчанию
    private void setDefaultSettings() {
        // autoplaySpeed is in seconds. playGame multiplies it by 1000, so the default 2 gives one
        // move every 2000 ms.
        settings = new GameSettings();
        //воспроизведение звука
        settings.sounds = true;
        //выделение последнего хода
        settings.lastMove = true;
        //отображение доступных ходов
        settings.legalMoves = false;
        //автосохранение
        settings.autosave = true;
        //скин доски
        settings.fieldsSkin = 0;
        //скин фигур
        settings.figuresSkin = 0;
        //уровень AI
        settings.level = 0;
        //использовать книгу дебютов
        settings.useOpeningsBook = true;
        //скорость автоматического режима просмотра записи шахматной партии
        settings.autoplaySpeed = 2;
    }
    //создание генератора ходов
    private void createGenerator() {
        generator = new ChessGenerator();
    }
    //инициализация доски
    private void initBoard(BoardMode boardMode) {
        board.reset();
        // The board must get the generator before any position or moves are set on it.
        board.generator = generator; //установка генератора ходов
        board.mode = boardMode;
        board.currentColor = 1;
    }
    //Преобразуем результат партии в строку
    private String gamesResultToString() {
        String res;
        // Only three results have a score string. None and the Draw* variants give "".
        switch (result) {
            case WhiteWin:
                res = "1 - 0";
                break;
            case BlackWin:
                res = "0 - 1";
                break;
            case Draw:
                res = "1/2 - 1/2";
                break;
            default:
                res = "";
        }
        return res;
    }
    //загрузка данных из курсора (Cursor)
    private void loadGameFromCursor(Cursor cursor) {
        //в случае, если зпрос вернул не пустое значение
        if (cursor.getCount() > 0) {
            // A query with no rows changes nothing here, so the board keeps whatever state the
            // caller left.
            try {
                // Order matters: setPositionFromFEN returns the side to move, and the move text is
                // parsed starting from that side.
                cursor.moveToFirst(); //переводим курсор на первую запись

                //извлекаем значение из поля fen в строку
                String fen = cursor.getString(cursor.getColumnIndex("games_fen"));
                //устанавливаем положение фигур на доске, индекс - цвет, который сейчас ходит
                int color = board.setPositionFromFEN(fen);
                //извлекаем значение из поля text в строку
                String text = cursor.getString(cursor.getColumnIndex("games_text"));
                //устанавливаем ходы из записанной в виде строки партии
                board.setMovesFromString(text, color);
                //ориентация доски "белые снизу"
                board.setRotate(false);

                //выведем информацию о шахматной партии в специальный TextView на форме
                String caption = cursor.getString(cursor.getColumnIndex("games_white_player")) + " - " +
                        cursor.getString(cursor.getColumnIndex("games_black_player")) + ", " +
                        cursor.getString(cursor.getColumnIndex("games_date")) + ", " +
                        cursor.getString(cursor.getColumnIndex("games_result"));
                // The whole caption goes into whitePlayerView. A null column shows up as "null" in
                // the text.
                whitePlayerView.setText(caption);

                //являются ли партия избранной?
                int favorite = cursor.getInt(cursor.getColumnIndex("games_favorite"));
                //устанавливаем соответствующее изображение на кнопку
                if (favorite == 0)
                    favoriteButton.setImageResource(R.drawable.ic_favorite);
                else
                    favoriteButton.setImageResource(R.drawable.ic_favorite_yellow);
            } catch (Exception ex) {
                //при каких-либо проблемах
                board.reset(); //перезагрузим доску
                // Any failure, including a missing column, resets the board so no half-loaded game
                // stays on screen.
                showMessage(R.string.game_not_load); //выведем сообщение об ошибке
            }
        }
    }
    //вывод специального сообщения на форму в виде всплывающей подсказки
    private void showMessage(int id) {
        // Failures are swallowed, so a missing current activity just means no toast.
        try {
            // Uses the activity's resources, not the context field.
            Resources res = MainActivity.currentActivity.getResources();
            String message = res.getString(id);
            Toast.makeText(MainActivity.currentActivity, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }
    //обработчик события - "Был сделан ход"
    private void onMoveHandler() {
        //воспроизведем соответствующий звук
        playSound(R.raw.move);
    }
    //функции "управления" шахматной партией для обработчика кнопок с помощью которых происходит просмотр записи шахматной партии
    //отменяет текущий ход
    public void unmakeMove() {
        // Not blocked during autoplay, unlike the navigation methods below.
        board.unmakeMove();
    }
    //поворот доски
    public void rotateBoard() {
        board.rotate();
    }
    public void setRotate(boolean rotate){
        board.setRotate(rotate);
    }
    //переход к первому ходу
    public void firstMove() {
        // Manual navigation is ignored during autoplay so it cannot compete with the timer
        // stepping the same board.
        if (!autoplay)
            board.firstMove();
    }
    //переход к последнему ходу
    public void lastMove() {
        if (!autoplay)
            board.lastMove();
    }
    //переход к следующему ходу
    public void nextMove() {
        if (!autoplay)
            board.nextMove();
    }
    //переход к предыдущему ходу
    public void prevMove() {
        if (!autoplay)
            board.prevMove();
    }
    //выход из режима автоматического просмотра записи шахматной партии
    public void stopGame() {
        //указание на отключение режима автоматического проигрывания
        autoplay = false;
        //изменим изображение кнопки
        playButton.setImageResource(R.drawable.ic_play);
        //отключим режим, при котором экран не гаснет
        MainActivity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A cancelled Timer cannot be rescheduled, so playGame always creates a new one.
        try {
            if (autoplayTimer != null) {
                // May run from the autoplay callback itself once the last move is reached;
                // cancel() stops any further runs.
                autoplayTimer.cancel(); //останавливаем таймер воспроизведения
                autoplayTimer.purge(); //убираем заодания из таймера
            }
        } catch (Exception ex) {
        }
    }
    //включение режима автоматического просмотра записи шахматной партии
    public void playGame() {
        // Acts as a toggle. A game with no moves never enters autoplay.
        if (autoplay)
            //если режим автоматического просмотра записи включен, то выйдем из него
            stopGame();
        else
            //если в игре есть более 0 ходов
            if (board.getCountGameMoves() > 0) {
                //укажем, что сейчас в режиме автоматического воспроизведения
                autoplay = true;
                //изменим изображение кнопки
                playButton.setImageResource(R.drawable.ic_pause);
                //включим режим, при котором экран не гаснет
                MainActivity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // TimerTask runs on the Timer's own thread. Board and view updates are posted to
                // the main looper. The first step comes after 1000 ms, then every autoplaySpeed ×
                // 1000 ms; for example, speed 3 gives 3000 ms.
                final Handler autoplayHandler = new Handler(context.getMainLooper());
                //создаем таймер для автоматического просмотра записи шахматной партии
                autoplayTimer = new Timer();
                //устанавливаем задание для таймера
                autoplayTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Stops itself once getCurrentMove reaches getCountGameMoves, which
                        // restores the play icon and lets the screen turn off.
                        autoplayHandler.post(new Runnable() {
                            public void run() {
                                //если не достигли последней позиции партии
                                if (board.getCurrentMove() < board.getCountGameMoves())
                                    board.nextMove();
                                else
                                    stopGame(); //выходим из режима автоматического воспроизведения
                            }
                        });
                    }
                }, 1000, settings.autoplaySpeed * 1000);
            }
    }
    //если партия не является "избранной", то сделать её таковой, или наоборот
    public boolean favoriteGame() {
        //найдем текущую запись в базе данных
        Cursor cursor = db.rawQuery("select * from games where _id = " +
                Long.toString(currentId), null);
        //если такая запись существует
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst(); //переходим к первой записи курсора
            // Any nonzero value counts as favorite and is flipped to 0.
            int favorite = cursor.getInt(cursor.getColumnIndex("games_favorite")); //получаем значение из игр. БД
            cursor.close();
            ContentValues values = new ContentValues(); //создаём новый набор новых данных
            values.put("games_favorite", (favorite == 0) ? 1 : 0); //устанавливаем противоположное значение для поля games_favorite
            db.update("games", values, " _id = ?", new String[]{Long.toString(currentId)}); //обновляем запись, по текущему идентификатору
            // True means the game has just become a favorite. False means it was removed, or there
            // is no record with currentId.
            return favorite == 0;
        }
        cursor.close();
        return false;
    }
    //изменение настроек шахматной партии
    public void setSettings(final GameSettings value) {
        // Fields are copied so the caller's object stays separate from the internal one.
        settings.autosave = value.autosave;
        settings.fieldsSkin = value.fieldsSkin;
        settings.figuresSkin = value.figuresSkin;
        settings.lastMove = value.lastMove;
        settings.legalMoves = value.legalMoves;
        settings.level = value.level;
        settings.sounds = value.sounds;
        settings.useOpeningsBook = value.useOpeningsBook;
        settings.autoplaySpeed = value.autoplaySpeed;

        // Saved before applying; the save also writes currentId again.
        saveSettings();
        applySettings();
    }
    //функция получения текущих настроек шахматной партии
    public GameSettings getSettings() {
        // Returns a copy, so changes to it do nothing until passed back to setSettings.
        GameSettings value = new GameSettings();
        value.autosave = settings.autosave;
        value.fieldsSkin = settings.fieldsSkin;
        value.figuresSkin = settings.figuresSkin;
        value.lastMove = settings.lastMove;
        value.legalMoves = settings.legalMoves;
        value.level = settings.level;
        value.sounds = settings.sounds;
        value.useOpeningsBook = settings.useOpeningsBook;
        value.autoplaySpeed = settings.autoplaySpeed;

        return value;
    }

    private String getCurrentFile() {
        // "" means no file filter.
        String value = "";

        if (preferences.contains("currentFile"))
            value = preferences.getString("currentFile", "");

        return value;
    }
    //формируем предикат для фильтра (одинарные кавычки в значениях экранируются)
    private String getWhereByFilter() {
        //White player
        String valueString, where = "";
        // Blank filter values are skipped. Quotes are doubled so the value stays one SQL literal:
        // a'b becomes like '%a''b%'. % and _ typed in a value still act as LIKE wildcards.
        if (preferences.contains("white_player")) {
            valueString = preferences.getString("white_player", "");
            if (!valueString.equals(""))
                where = "games_white_player like '%" + valueString.replace("'", "''") + "%'";
        }
        //Black player
        if (preferences.contains("black_player")) {
            valueString = preferences.getString("black_player", "");
            if (!valueString.equals("")) {
                if (!where.equals(""))
                    where += " and ";
                where += "games_black_player like '%" + valueString.replace("'", "''") + "%'";
            }
        }
        //Eco
        if (preferences.contains("eco")) {
            valueString = preferences.getString("eco", "");
            if (!valueString.equals("")) {
                if (!where.equals(""))
                    where += " and ";
                where += "games_eco like '%" + valueString.replace("'", "''") + "%'";
            }
        }
        //Current file
        valueString = getCurrentFile();
        // The file condition is put first and joined to the others with "and". Without any filter
        // the result is "", and callers leave out their where clause.
        if (!valueString.equals("")) {
            where = "games_file = '" + valueString.replace("'", "''") + "'" + (where.equals("") ? "" : " and " + where);
        }

        return where;
    }
    //загрузка предыдущее шахматной партии
    public void loadPrevGame() {
        //формируем фильтр для поиска записей
        String where = getWhereByFilter();

        // Finds the nearest lower _id matching the filter. With no match the current game stays
        // loaded.
        String query =
                "select * " +
                        "from games " +
                        "where " +
                        "_id < " + Long.toString(currentId) +
                        (where.equals("")?"":" and " + where) +
                        " order by _id desc";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            loadGameFromDB(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
    }
    //загрузка следующей шахматной партии
    public void loadNextGame() {
        //формируем фильтр для поиска записей
        String where = getWhereByFilter();

        // Finds the nearest higher _id matching the filter. With no match the current game stays
        // loaded.
        String query =
                "select * " +
                        "from games " +
                        "where " +
                        "_id > " + Long.toString(currentId) +
                        (where.equals("")?"":" and " + where) +
                        " order by _id asc";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            loadGameFromDB(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
    }
    //загрузка текущей шахматной партии
    public void loadCurrentGame() {
        // Reloads by the saved currentId, which starts at 1 when nothing is stored.
        loadGameFromDB(currentId);

        if (preferences.contains("currentMove")) {
            int prevCurrentMove = preferences.getInt("currentMove", 0);

            // A saved move outside 1..move count leaves the board at the game's start. Otherwise
            // it steps forward with nextMoveWithoutHandler until the saved move is reached.
            if (prevCurrentMove > 0 && prevCurrentMove <= board.getCountGameMoves())
                while (prevCurrentMove > board.getCurrentMove())
                    board.nextMoveWithoutHandler();
        }
    }
    //загрузка первой шахматной партии
    public void loadFirstGame() {
        //формируем фильтр для поиска записей
        String where = getWhereByFilter();
        // Picks the lowest _id matching the filter. If nothing matches, the board and currentId
        // stay unchanged.
        String query =
                "select * from games " +
                        (where.equals("")?"":"where " + where) +
                        " order by _id asc";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            loadGameFromDB(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
    }
    //загрузка шахматной партии из базы данных
    public void loadGameFromDB(long id) {
        //перед загрузкой доски сбрасываем её в начальное состояние
        board.reset();

        //формируем строку sql запроса и выполняем его
        Cursor cursor = db.rawQuery("select * from games where _id = " +
                Long.toString(id), null);
        // If no row has this id, the board stays in its reset state.
        loadGameFromCursor(cursor); //загрузим данные из полученного курсора
        cursor.close();

        // Set and saved even when no row was found, so later prev/next searches start from this
        // id.
        currentId = id;
        saveSettings();
    }
    //установка связи с текстовым полем, в которое будет записываться текущая шахматная партия
    public void setGameTextView(TextView value) {
        board.setGameTextView(value);
    }
    //установка связи с текстовым полем, в которое будет записываться информация о белых частников шахматной партии
    public void setWhitePlayerView(TextView value) {
        // Receives the full game caption, not just the white player's name.
        whitePlayerView = value;
    }
    //установка связи с текстовым полем, в которое будет записываться информация о чёрных частников шахматной партии
    public void setBlackPlayerView(TextView value) {
        blackPlayerView = value;
    }
    //установка связи с кнопкой для выставления признака избранной шахматной партии
    public void setFavoriteButton(ImageButton value) {
        favoriteButton = value;
    }
    //установка связи с кнопкой для запуска и остановки режима автоматического воспроизведения шахматной партии
    public void setPlayButton(ImageButton value) {
        playButton = value;
    }

    /**
     * The UI can check this to show the matching button state.
     */
    public boolean isAutoplay() {
        return autoplay;
    }
}
