package com.veldavia.pgnreader;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class OpeningsBookReader {
    private static final String FILE_NAME = "openings_book.bin";
    private AssetManager assetManager;
    byte[] buffer;
    private final byte[] INIT_POSITION = new byte[]{70, 59, -106, 24, 22, -111, -4, -100};

    /**
     * Конструктор
     */
    public OpeningsBookReader(AssetManager am) {

        // The whole asset is read into memory once. On any exception buffer stays null.
        try {
            this.assetManager = am;
            InputStream is = assetManager.open(FILE_NAME);
            // Read until the end, since available() and a single read may both come up short.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int size;
            while ((size = is.read(chunk)) > 0) out.write(chunk, 0, size);
            buffer = out.toByteArray();
            is.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Поиск ходов в дебютной книге
     * @param positionKey
     *      Байт-код позиции, полученный через вызов функции Hash.getPositionKeyAsByteArray
     * @return
     *      Список, содержащий все найденные для данной позиции ходы
     */
    public List<OpeningsBookMove> findMoves(byte[] positionKey) {
        List<OpeningsBookMove> list = new LinkedList<OpeningsBookMove>();

        // Records are 16 bytes: an 8-byte key, a 2-byte move, a 2-byte weight, and 4 bytes that
        // are not read. Every matching record is returned.
        for (int i = 0; i < buffer.length; i += 16) {
            boolean error = false;
            for (int j = 0; j < 8; j++)
                if (positionKey[j] != buffer[i + j]) {
                    error = true;
                    break;
                }
            if (error)
                continue;
            // Big-endian. The high byte keeps its sign and the low byte is masked. Example: 0x01,
            // 0x80 gives 384.
            int move = (buffer[i + 8] << 8) + (buffer[i + 9] & 255);
            int weight = (buffer[i + 10] << 8) + (buffer[i + 11] & 255);
            OpeningsBookMove bMove = new OpeningsBookMove();
            bMove.move = move;
            bMove.weight = weight;
            list.add(bMove);
        }
        return list;
    }
}
