/*
 * Reads and writes the CSV and TXT files behind device data records. exportTable, exportToCSV and
 * exportToTXT ask the user for a target through a FileChooser and write rows with convertToCSV or
 * convertToTXT. silenceToCSV, read(name) and remove work on record files under CSV_PATH, each
 * located through resolveRecordFile. readImport parses a device export in three phases: header
 * lines, alarm mapping at the "Date,Time" line, then data rows. It then saves or updates a Data
 * row through DataDao keyed by the file name, and writes the data rows as a record file that
 * read(name) loads later.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.db.DataDao;
import com.hu.fresvue.entity.Data;
import com.hu.fresvue.enums.DeviceStartModelEnum;
import com.hu.fresvue.enums.DeviceStatusEnum;
import com.hu.fresvue.enums.DeviceTempUnitEnum;
import com.hu.fresvue.model.DataRecordVo;
import com.hu.fresvue.model.DeviceInfoVo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvUtil {

    private static final Logger logger = LoggerFactory.getLogger(CsvUtil.class.getName());

    /**
     * Relative folder for record files, resolved against the working directory. It is public and
     * non-final, and resolveRecordFile reads it on each call, so a reassignment moves every later
     * read, write and delete. A record name becomes CSV_PATH + name + ".csv".
     */
    public static String CSV_PATH = "data/record/";

    /**
     * Writes the column titles of the table as the first row, then one row per item, taking each
     * cell from its column's cell value. Null cells become empty strings. An IOException is logged
     * and shown in an error dialog instead of being thrown.
     */
    public static <T> void exportTable(TableView<T> tableView) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M135.text());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Constant.M136.text(), "*.csv"));
        // showSaveDialog returns null when the user cancels, and then nothing is written.
        File file = fileChooser.showSaveDialog(tableView.getScene().getWindow());

        if (file != null) {
            // FileWriter uses the platform default charset here, while exportToCSV writes UTF-8
            // with a byte order mark.
            try (FileWriter writer = new FileWriter(file)) {
                List<String> headers = new ArrayList<>();
                // 写入表头
                for (TableColumn<T, ?> column : tableView.getColumns()) {
                    headers.add(column.getText());
                }
                // Header and cell text is escaped as in the other exports, so values with commas
                // or quotes keep their columns.
                writer.write(convertToCSV(headers) + "\n");

                // 写入表格数据
                for (T item : tableView.getItems()) {
                    List<String> row = new ArrayList<>();
                    for (TableColumn<T, ?> column : tableView.getColumns()) {
                        Object cellValue = column.getCellData(item);
                        row.add(cellValue != null ? cellValue.toString() : "");
                    }
                    writer.write(convertToCSV(row) + "\n");
                }
                AlertUtil.show(Constant.M137.text());
            } catch (IOException e) {
                logger.error(e.toString(), e);
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle(Constant.M57.text());
                alert.setHeaderText(Constant.M144.text());
                alert.setContentText(Constant.M138.text() + e.getMessage());
                alert.showAndWait();
            }
        }
    }

    /**
     * 静默导出csv文件
     */
    public static void silenceToCSV(List<List<String>> data, String name) {
        // FileWriter does not create missing parent folders, so the folder is prepared before the
        // file is opened.
        FileUtil.createFolder(CSV_PATH);
        // An existing record of the same name is overwritten. A name that resolves outside
        // CSV_PATH makes resolveRecordFile throw an IOException, which is only logged, so nothing
        // is written and the caller is not told.
        try (FileWriter writer = new FileWriter(resolveRecordFile(name))) {
            for (List<String> row : data) {
                writer.write(convertToCSV(row) + "\n");
            }
        } catch (IOException e) {
            logger.error(e.toString(), e);
        }
    }

    /**
     * 删除导出的csv文件
     */
    public static boolean remove(String name) {
        try {
            File file = resolveRecordFile(name);
            // 检查文件是否存在
            if (!file.exists()) {
                return false;
            }
            Files.delete(file.toPath());
            return true;
        } catch (IOException e) {
            logger.error(e.toString(), e);
            AlertUtil.showErrorAlert(Constant.M139.text());
            return false;
        }
    }

    /**
     * 读取文件
     */
    public static List<DataRecordVo> read(String name) {
        List<DataRecordVo> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(resolveRecordFile(name)))) {
            String line;
            int index = 1;
            // 逐行读取文件内容
            while ((line = br.readLine()) != null) {
                // 使用逗号分隔每行数据
                String[] values = line.split(",");
                // The temperature is parsed before the length check, so each line needs at least
                // two fields.
                float temp = Float.parseFloat(values[1]);
                // A row saved as ["t","5.2",""] is written as "t,5.2,". split drops the trailing
                // empty field and yields two values, so humidity becomes 0f.
                if (values.length == 2) {
                    list.add(new DataRecordVo(index, values[0], temp, 0f));
                } else {
                    list.add(new DataRecordVo(index, values[0], temp, Float.valueOf(values[2])));
                }
                index++;
            }
        } catch (IOException e) {
            logger.error(e.toString(), e);
        }
        return list;
    }

    /**
     * 读取文件
     */
    public static boolean readImport(String path) {
        // 9999 is the marker for the header row not yet seen. While startIndex holds it, every
        // line is treated as a header line.
        int startIndex = 9999;
        List<List<String>> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            // Zero-based count of raw lines read. Data rows are the lines whose count is greater
            // than startIndex.
            int index = 0;
            List<String> tempList = new ArrayList<>();
            List<String> humList = new ArrayList<>();
            DeviceInfoVo infoVo = new DeviceInfoVo();
            // "-" marks a statistic that was not found. A maxHum still at "-" when the header row
            // arrives selects the temperature-only alarm mapping.
            String maxTemp = "-", minTemp = "-", avgTemp = "-", mkt = "-";
            String maxHum = "-", minHum = "-", avgHum = "-";
            // Taken from the "File Name" line. It becomes the DataDao lookup key and the record
            // file name.
            String file = "";
            // Taken from the "Time Format" line, and used for every data row after the header row.
            String format = "";
            // 逐行读取文件内容
            while ((line = br.readLine()) != null) {
                logger.info("line == {}", line);
                // 使用逗号分隔每行数据
                String[] values = line.split(",");
                logger.info("values == {}", values);
                // split returns [""] for an empty line, so this is true there. Only a line made of
                // commas alone, such as ",,,", splits to an empty array and is skipped.
                if (values.length > 0) {
                    // The alarm lines were gathered while reading the header section, so they are
                    // turned into alarm levels here, once the "Date,Time" line ends that section.
                    if (values.length > 1 && "Date".equals(values[0]) && "Time".equals(values[1])) {
                        startIndex = index;
                        // maxHum is still "-" only when the Start Time line had no humidity field,
                        // so all temperature alarm lines go to the three levels.
                        if ("-".equals(maxHum)) {
                            if (!tempList.isEmpty()) {
                                // Temperature alarm lines are stored High first, then Low; high is
                                // the number of High lines, so High lines sit just before high and
                                // Low lines from high on. With six lines, high=3: H1=index 2, H2=1,
                                // H3=0, L1=3, L2=4, L3=5. The export leaves out disabled levels.
                                int high = highCount(tempList), low = tempList.size() - high;
                                if (high >= 1) {
                                    String[] r1 = parseAlarm(tempList.get(high - 1));
                                    infoVo.setH1(Float.parseFloat(r1[0]));
                                    infoVo.setH1LimitHour(Integer.parseInt(r1[1]));
                                    infoVo.setH1LimitMinute(Integer.parseInt(r1[2]));
                                    infoVo.setH1Trigger(Integer.parseInt(r1[3]));
                                } else {
                                    infoVo.setH1(200.1f);
                                }
                                if (low >= 1) {
                                    // Index high is the first Low line, because the High lines
                                    // come first in tempList.
                                    String[] r2 = parseAlarm(tempList.get(high));
                                    infoVo.setL1(Float.parseFloat(r2[0]));
                                    infoVo.setL1LimitHour(Integer.parseInt(r2[1]));
                                    infoVo.setL1LimitMinute(Integer.parseInt(r2[2]));
                                    infoVo.setL1Trigger(Integer.parseInt(r2[3]));
                                } else {
                                    infoVo.setL1(-58.1f);
                                }
                                if (high >= 2) {
                                    String[] r1 = parseAlarm(tempList.get(high - 2));
                                    infoVo.setH2(Float.parseFloat(r1[0]));
                                    infoVo.setH2LimitHour(Integer.parseInt(r1[1]));
                                    infoVo.setH2LimitMinute(Integer.parseInt(r1[2]));
                                    infoVo.setH2Trigger(Integer.parseInt(r1[3]));
                                } else {
                                    infoVo.setH2(200.1f);
                                }
                                if (low >= 2) {
                                    String[] r2 = parseAlarm(tempList.get(high + 1));
                                    infoVo.setL2(Float.parseFloat(r2[0]));
                                    infoVo.setL2LimitHour(Integer.parseInt(r2[1]));
                                    infoVo.setL2LimitMinute(Integer.parseInt(r2[2]));
                                    infoVo.setL2Trigger(Integer.parseInt(r2[3]));
                                } else {
                                    infoVo.setL2(-58.1f);
                                }
                                if (high >= 3) {
                                    String[] r1 = parseAlarm(tempList.get(high - 3));
                                    infoVo.setH3(Float.parseFloat(r1[0]));
                                    infoVo.setH3LimitHour(Integer.parseInt(r1[1]));
                                    infoVo.setH3LimitMinute(Integer.parseInt(r1[2]));
                                    infoVo.setH3Trigger(Integer.parseInt(r1[3]));
                                } else {
                                    infoVo.setH3(200.1f);
                                }
                                if (low >= 3) {
                                    String[] r2 = parseAlarm(tempList.get(high + 2));
                                    infoVo.setL3(Float.parseFloat(r2[0]));
                                    infoVo.setL3LimitHour(Integer.parseInt(r2[1]));
                                    infoVo.setL3LimitMinute(Integer.parseInt(r2[2]));
                                    infoVo.setL3Trigger(Integer.parseInt(r2[3]));
                                } else {
                                    infoVo.setL3(-58.1f);
                                }
                            }
                        } else {
                            // With humidity each list holds at most a High line, then a Low line:
                            // the temperature pair fills H3/L1 and the humidity pair H2/L2. A
                            // level the export left out keeps the value of an absent alarm.
                            int tempHigh = highCount(tempList), humHigh = highCount(humList);
                            if (tempHigh > 0) {
                                String[] r1 = parseAlarm(tempList.get(0));
                                infoVo.setH3(Float.parseFloat(r1[0]));
                                infoVo.setH3LimitHour(Integer.parseInt(r1[1]));
                                infoVo.setH3LimitMinute(Integer.parseInt(r1[2]));
                                infoVo.setH3Trigger(Integer.parseInt(r1[3]));
                            } else {
                                infoVo.setH3(200.1f);
                            }
                            if (tempList.size() > tempHigh) {
                                String[] r2 = parseAlarm(tempList.get(tempHigh));
                                infoVo.setL1(Float.parseFloat(r2[0]));
                                infoVo.setL1LimitHour(Integer.parseInt(r2[1]));
                                infoVo.setL1LimitMinute(Integer.parseInt(r2[2]));
                                infoVo.setL1Trigger(Integer.parseInt(r2[3]));
                            } else {
                                infoVo.setL1(-58.1f);
                            }

                            // This branch and the next one have no else, so a humidity level that
                            // is absent keeps whatever value the DeviceInfoVo was constructed
                            // with.
                            if (humHigh > 0) {
                                String[] r1 = parseAlarm(humList.get(0));
                                infoVo.setH2(Float.parseFloat(r1[0]));
                                infoVo.setH2LimitHour(Integer.parseInt(r1[1]));
                                infoVo.setH2LimitMinute(Integer.parseInt(r1[2]));
                                infoVo.setH2Trigger(Integer.parseInt(r1[3]));
                            }
                            if (humList.size() > humHigh) {
                                String[] r2 = parseAlarm(humList.get(humHigh));
                                infoVo.setL2(Float.parseFloat(r2[0]));
                                infoVo.setL2LimitHour(Integer.parseInt(r2[1]));
                                infoVo.setL2LimitMinute(Integer.parseInt(r2[2]));
                                infoVo.setL2Trigger(Integer.parseInt(r2[3]));
                            }

                        }
                    }
                    // The "Date,Time" line has just moved startIndex to the current index. That
                    // line therefore fails both this test and the index > startIndex test below,
                    // so it is neither a header line nor a data row.
                    if (startIndex == 9999) {
                        // Header lines hold label and value pairs, so the values sit at indexes 1,
                        // 3 and 5. Each line is recognised by a substring of its first field.
                        String title = values[0];
                        logger.info("title == {}", title);
                        if (title.contains("File Name")) {
                            file = values[1];
                        } else if (title.contains("Model ID")) {
                            infoVo.setModel(values[1]);
                            infoVo.setDeviceId(values[3].trim());
                            infoVo.setStatus(DeviceStatusEnum.getByStr(values[5]));
                        } else if (title.contains("Start Mode")) {
                            infoVo.setStartModel(DeviceStartModelEnum.parseStr(values[1]));
                            // The delay is in minutes with an "m" suffix. "90m" becomes 90, which
                            // gives 1 hour and 30 minutes.
                            int delay = Integer.parseInt(values[3].replace("m", ""));
                            infoVo.setStartDelayHour(delay / 60);
                            infoVo.setStartDelayMinute(delay % 60);
                        } else if (title.contains("Log Interval")) {
                            // "1h30m" splits on "h" into "1" and "30m", giving 1 hour and 30
                            // minutes. A value without "h", such as "90m", is split by dividing
                            // the minutes.
                            if (values[1].contains("h")) {
                                String[] vals = values[1].split("h");
                                infoVo.setLogIntervalHour(Integer.parseInt(vals[0]));
                                infoVo.setLogIntervalMinute(Integer.parseInt(vals[1].replace("m", "")));
                            } else {
                                int interval = Integer.parseInt(values[1].replace("m", ""));
                                infoVo.setLogIntervalHour(interval / 60);
                                infoVo.setLogIntervalMinute(interval % 60);
                            }
                            // The period carries a "d" suffix, so "30d" becomes 30.
                            int day = Integer.parseInt(values[3].replace("d", ""));
                            infoVo.setLogPeriod(day);
                            infoVo.setVersion(values[5]);
                        } else if (title.contains("Start Time")) {
                            // The value is cut one character after the first dot, so "25.37"
                            // becomes "25.3" (truncated, not rounded). A value with no dot gives
                            // indexOf -1 and keeps only its first character.
                            maxTemp = values[3].substring(0, values[3].indexOf(".") + 2);
                            if (values.length > 5) {
                                maxHum = values[5].substring(0, values[5].indexOf(".") + 2);
                            }
                            // The unit is decided only by whether the maximum temperature field
                            // contains "F".
                            if (values[3].contains("F")) {
                                infoVo.setTempUnit(DeviceTempUnitEnum.F.getCode());
                            } else {
                                infoVo.setTempUnit(DeviceTempUnitEnum.C.getCode());
                            }
                        } else if (title.contains("Stop Time")) {
                            minTemp = values[3].substring(0, values[3].indexOf(".") + 2);
                            if (values.length > 5) {
                                minHum = values[5].substring(0, values[5].indexOf(".") + 2);
                            }
                        } else if (title.contains("Trip:") && values.length > 1) {
                            infoVo.setTrip(values[1]);
                        } else if (title.contains("Trip Length")) {
                            avgTemp = values[3].substring(0, values[3].indexOf(".") + 2);
                            if (values.length > 5) {
                                avgHum = values[5].substring(0, values[5].indexOf(".") + 2);
                            }
                        } else if (title.contains("Data Point")) {
                            mkt = values[3].substring(0, values[3].indexOf(".") + 2);
                        } else if (title.contains("Time Format")) {
                            // Turns the device's date pattern into a Java-style pattern by
                            // dropping the 12H/24H prefix and lowering year, day, second and the
                            // minute "MM" after a colon or at the start of the time (the
                            // MM:SS:HH setting), so month "MM" stays upper case.
                            format = values[1].replace("24H ", "").replace("12H ", "").replace("Y", "y").replace("D", "d").replace("S", "s").replace(":MM", ":mm").replace(" MM", " mm");
                        } else if (title.contains("High:") || title.contains("Low:")) {
                            // The "%RH" text in the line separates humidity alarm lines from
                            // temperature alarm lines. Their order within each list is kept for
                            // highCount and the index arithmetic.
                            if (line.contains("%RH")) {
                                humList.add(line);
                            } else {
                                tempList.add(line);
                            }
                        }
                    } else if (index > startIndex) {
                        // Date and time fields are joined with a space and reformatted with the
                        // pattern read from the Time Format line. Each stored row has three
                        // entries: time, temperature, and humidity or "".
                        String strTime = TimeTool.formatSet(values[0] + " " + values[1], format);
                        if (values.length == 3) {
                            list.add(Arrays.asList(strTime, values[2], ""));
                        } else {
                            list.add(Arrays.asList(strTime, values[2], values[3]));
                        }
                    }
                }
                // The index grows on every line, skipped ones included, so startIndex and later
                // comparisons count raw lines.
                index++;
            }

            // Entries are identified only by their position in the "&"-joined string stored in
            // Data, so adding, removing or reordering any entry changes that layout.
            List<String> infoList = new ArrayList<>();
            infoList.add(infoVo.getModel());
            infoList.add(infoVo.getDeviceId().trim());
            infoList.add(DeviceStatusEnum.parseStr(infoVo.getStatus()));
            infoList.add(DeviceStartModelEnum.parseStr(infoVo.getStartModel()));
            // Stored as total minutes, so 1 hour 30 minutes becomes "90".
            infoList.add(String.valueOf(infoVo.getStartDelayHour() * 60 + infoVo.getStartDelayMinute()));
            infoList.add(String.valueOf(infoVo.getLogIntervalHour() * 60 + infoVo.getLogIntervalMinute()));
            infoList.add(String.valueOf(infoVo.getLogPeriod()));
            // A version shorter than six characters after trimming throws
            // StringIndexOutOfBoundsException, and the method returns false.
            infoList.add(infoVo.getVersion().trim().substring(0, 6));
            infoList.add(StringTool.isNotEmpty(infoVo.getTrip()) ? infoVo.getTrip().trim() : "");
            // The first data row's time is the start, and the last row's time is added two entries
            // later. With no data rows, get(0) throws and the import fails.
            infoList.add(list.get(0).get(0));
            infoList.add(maxTemp);
            infoList.add(list.get(list.size() - 1).get(0));
            infoList.add(minTemp);
            infoList.add(avgTemp);
            infoList.add(String.valueOf(list.size()));
            infoList.add(mkt);
            // Alarm values are listed H3, H2, H1, L1, L2, L3, followed by trigger and limit groups
            // for level 1, then 2, then 3.
            infoList.add(String.valueOf(infoVo.getH3()));
            infoList.add(String.valueOf(infoVo.getH2()));
            infoList.add(String.valueOf(infoVo.getH1()));
            infoList.add(String.valueOf(infoVo.getL1()));
            infoList.add(String.valueOf(infoVo.getL2()));
            infoList.add(String.valueOf(infoVo.getL3()));
            infoList.add(String.valueOf(infoVo.getH1Trigger()));
            infoList.add(String.valueOf(infoVo.getL1Trigger()));
            infoList.add(String.valueOf(infoVo.getH1LimitHour()));
            infoList.add(String.valueOf(infoVo.getH1LimitMinute()));
            infoList.add(String.valueOf(infoVo.getL1LimitHour()));
            infoList.add(String.valueOf(infoVo.getL1LimitMinute()));
            infoList.add(String.valueOf(infoVo.getSystemTime()));
            infoList.add(String.valueOf(infoVo.getUtcStr()));
            infoList.add(String.valueOf(infoVo.getTempUnit()));
            infoList.add(String.valueOf(infoVo.getLanguage()));
            infoList.add(String.valueOf(infoVo.getReportType()));
            infoList.add(String.valueOf(infoVo.getRecMode()));
            infoList.add(String.valueOf(infoVo.getUtcFlag()));
            infoList.add(String.valueOf(infoVo.getH2Trigger()));
            infoList.add(String.valueOf(infoVo.getL2Trigger()));
            infoList.add(String.valueOf(infoVo.getH2LimitHour()));
            infoList.add(String.valueOf(infoVo.getH2LimitMinute()));
            infoList.add(String.valueOf(infoVo.getL2LimitHour()));
            infoList.add(String.valueOf(infoVo.getL2LimitMinute()));
            infoList.add(String.valueOf(infoVo.getH3Trigger()));
            infoList.add(String.valueOf(infoVo.getL3Trigger()));
            infoList.add(String.valueOf(infoVo.getH3LimitHour()));
            infoList.add(String.valueOf(infoVo.getH3LimitMinute()));
            infoList.add(String.valueOf(infoVo.getL3LimitHour()));
            infoList.add(String.valueOf(infoVo.getL3LimitMinute()));
            infoList.add(avgHum);
            infoList.add(maxHum);
            infoList.add(minHum);

            // Absent humidity is stored as -1f. A maxTemp or minTemp still at "-" throws
            // NumberFormatException, so the import fails.
            Data data = new Data(0, infoVo.getModel(), file, list.get(0).get(0), list.size()
                    , Float.parseFloat(maxTemp), Float.parseFloat(minTemp), "-".equals(maxHum) ? -1f : Float.parseFloat(maxHum), "-".equals(minHum) ? -1f : Float.parseFloat(minHum)
                    , "", "", String.join("&", infoList), "");
            logger.info("file == {}", file);
            // Called before the database write, so a file name that resolves outside CSV_PATH
            // throws here and nothing is saved.
            resolveRecordFile(file);
            int id = DataDao.getByName(file);
            // An id of 0 is taken to mean no row with this name exists. Otherwise the existing row
            // is updated, so importing the same file again replaces its data.
            if (id == 0) {
                DataDao.save(data);
            } else {
                data.setId(id);
                DataDao.update(data);
            }
            // silenceToCSV logs its own I/O errors, so true is returned even when the record file
            // could not be written.
            silenceToCSV(list, file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString(), e);
            return false;
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and links. Path.startsWith compares whole name
     * elements, so a sibling such as "data/recordX" is not treated as inside "data/record". A name
     * of "../x" resolves to data/x.csv, which is outside the base, and throws.
     */
    private static File resolveRecordFile(String name) throws IOException {
        File base = new File(CSV_PATH).getCanonicalFile();
        File target = new File(CSV_PATH + name + ".csv").getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid record file name: " + name);
        }
        return target;
    }

    /** How many of these alarm lines are High lines; the export writes them before the Low lines. */
    private static int highCount(List<String> alarms) {
        return (int) alarms.stream().filter(line -> line.contains("High:")).count();
    }

    /**
     * Returns {value, hours, minutes, trigger} as strings. All spaces are removed before the line
     * is split on commas. The value runs from two characters after the first colon to one
     * character after the first dot. Hours and minutes come from the second field: "1h30m" gives
     * "1" and "30", and "90m" gives "1" and "30". The trigger is "0" when that field contains
     * "Sin", and "1" otherwise.
     */
    private static String[] parseAlarm(String line) {
        String[] res = new String[4];
        line = line.replaceAll(" ", "");
        String[] vals = line.split(",");
        res[0] = vals[0].substring(vals[0].indexOf(":") + 2, vals[0].indexOf(".") + 2);
        if (vals[1].contains("h")) {
            String delay = vals[1].substring(0, vals[1].indexOf("m"));
            res[1] = delay.substring(0, delay.indexOf("h"));
            res[2] = delay.substring(delay.indexOf("h") + 1);
        } else {
            int delay = Integer.parseInt(vals[1].substring(0, vals[1].indexOf("m")));
            res[1] = String.valueOf(delay / 60);
            res[2] = String.valueOf(delay % 60);
        }
        res[3] = vals[1].contains("Sin") ? "0" : "1";
        return res;
    }

    /**
     * 读取文件，获取列表
     */
    public static List<List<String>> read(String path, int startIndex, String format, int tempUnit) {
        List<List<String>> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            int index = 0;
            // 逐行读取文件内容
            while ((line = br.readLine()) != null) {
                // 使用逗号分隔每行数据
                String[] values = line.split(",");
                if (values.length > 1 && "Date".equals(values[0]) && "Time".equals(values[1])) {
                    startIndex = index;
                }
                if (index > startIndex) {
                    String strTime = TimeTool.formatSet(values[0] + " " + values[1], format);
                    if (values.length == 3) {
                        list.add(Arrays.asList(strTime, values[2], ""));
                    } else {
                        list.add(Arrays.asList(strTime, values[2], values[3]));
                    }
                }
                index++;
            }
        } catch (Exception e) {
            logger.error(e.toString(), e);
        }
        return list;
    }

    /**
     * 导出CSV文件
     */
    public static void exportToCSV(Window window, List<List<String>> data) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M140.text());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("csv", "*.csv"));

        File file = fileChooser.showSaveDialog(window);
        if (file != null) {
            // Writing 0xFEFF first puts a byte order mark at the start of the UTF-8 file, which
            // lets readers that look for one recognise the encoding.
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
                bw.write(0xFEFF); // 写入 BOM
                for (List<String> row : data) {
                    bw.write(convertToCSV(row) + "\n");
                }
                AlertUtil.show(Constant.M141.text() + file.getAbsolutePath());
            } catch (Exception e) {
                // Unlike exportTable, any exception is caught here and reported through an alert.
                logger.error("CSV export failed", e);
                AlertUtil.showErrorAlert(Constant.M144.text() + ": " + e.getMessage());
            }
        }
    }

    /**
     * 导出TXT文件
     */
    public static void exportToTXT(Window window, List<List<String>> data) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Constant.M142.text());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("txt", "*.txt"));

        File file = fileChooser.showSaveDialog(window);
        if (file != null) {
            try (FileWriter writer = new FileWriter(file)) {
                for (List<String> row : data) {
                    writer.write(convertToTXT(row) + "\n");
                }
                AlertUtil.show(Constant.M143.text() + file.getAbsolutePath());
            } catch (IOException e) {
                logger.error("TXT export failed", e);
                AlertUtil.showErrorAlert(Constant.M144.text() + ": " + e.getMessage());
            }
        }
    }

    /**
     * 读取txt文件
     */
    public static String readTxt(String path) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(path), Charset.forName("UTF-8"));
            StringBuilder content = new StringBuilder();
            for (String line : lines) {
                content.append(line);
            }
            return content.toString();
        } catch (Exception e) {
            logger.error(e.toString(), e);
        }
        return "";
    }

    /**
     * Each value is escaped, then the values are joined with commas. An empty list gives an empty
     * string.
     */
    private static String convertToCSV(List<String> data) {
        return String.join(",", data.stream().map(CsvUtil::escapeSpecialCharacters).toArray(String[]::new));
    }

    private static String convertToTXT(List<String> data) {
        String row = String.join(",", data.stream().map(CsvUtil::escapeSpecialCharacters).toArray(String[]::new));
        return row.replace(": ,", ": ");
    }

    /**
     * Line breaks become spaces. A value containing a comma, a double quote or a single quote has
     * its double quotes doubled and is wrapped in double quotes, so a"b becomes "a""b".
     */
    private static String escapeSpecialCharacters(String data) {
        String escapedData = data.replaceAll("\\R", " ");
        if (data.contains(",") || data.contains("\"") || data.contains("'")) {
            data = data.replace("\"", "\"\"");
            escapedData = "\"" + data + "\"";
        }
        return escapedData;
    }

}
