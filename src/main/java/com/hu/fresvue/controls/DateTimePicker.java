/*
 * Provides a date-time input control: a read-only text field shows the current LocalDateTime
 * value, and a calendar button opens a popup for choosing a new one. The popup stacks a month grid
 * (DateView) over hour, minute and second combo boxes (TimeView). Both views write straight into
 * the shared dateTimeValue property through setDateTimeValue, which also refreshes the text.
 * Opening the popup first pushes the held value, or the current moment when none is held, into
 * both views, then places the popup under the control. OK refreshes the text and Cancel clears the
 * value; both then call the handler given to setOnAction and close the popup.
 */
package com.hu.fresvue.controls;

import com.hu.fresvue.util.Constant;
import com.hu.fresvue.util.TimeTool;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.Objects;

import javafx.animation.FadeTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * 日期时间选择器
 *
 */
public class DateTimePicker extends Control {
    // 日期时间值属性
    private final ObjectProperty<LocalDateTime> dateTimeValue = new SimpleObjectProperty<>();
    // Set by setFormat or setFormatter; while it is null the field shows the configured format
    private DateTimeFormatter formatter;
    // 显示节点和弹出按钮
    private final TextField displayNode = new TextField();
    /**
     * Its preferred width tracks the control's width minus the text field's 140, so the two
     * together fill the control.
     */
    private final Button popupButton = new Button();
    // 弹出窗口相关组件
    private Popup dateTimePopup;
    /**
     * Created once in initPopup and reused for each opening; this field and the two views below
     * are null until then.
     */
    private VBox popupContent;
    private DateView dateView;
    private TimeView timeView;
    // 日期按钮集合
    private final ObservableList<Button> dateButtons = FXCollections.observableArrayList();
    // 当前显示的月份
    private LocalDate currentDisplayedMonth;

    /**
     * Taken from the default locale when the picker is built; it decides which weekday starts each
     * grid row, for both the headers and the placement of days.
     */
    private final WeekFields weekFields = WeekFields.of(Locale.getDefault());
    /**
     * Both start at the default size; actualWidth follows the control's width while actualHeight
     * is never changed, so the preferred height stays 30.
     */
    private double actualWidth = 180;
    private double actualHeight = 30;
    /**
     * Delivered only to the handler set by setOnAction, which is called directly; the event is not
     * dispatched through the node, so handlers added with addEventHandler do not see it.
     */
    public static final EventType<Event> ACTION = new EventType<>("CUSTOM_ACTION");
    private EventHandler<Event> onAction;

    /**
     * 构造函数，初始化日期时间选择器
     */
    public DateTimePicker() {
        // The skin is installed first, so its background region is added to the children before
        // mainLayout and paints behind the text field and button.
        DateTimePickerSkin skin = new DateTimePickerSkin(this);
        setSkin(skin);

        // 监听宽度变化，调整大小
        widthProperty().addListener((obs, oldVal, newVal) -> {
            actualWidth = newVal.doubleValue();
            setPrefSize(actualWidth, actualHeight);
            skin.resetSize(this);
            // The new width becomes the preferred size before resetSize runs, because resetSize
            // reads the preferred size back. Example: a width of 220 gives the button 220 - 140 =
            // 80 pixels.
            popupButton.setPrefSize(actualWidth - 140, 23);
        });

        // 设置显示字段
        displayNode.setEditable(false);
        displayNode.getStyleClass().add("display-field");
        displayNode.setPrefSize(140, 23);

        // 设置弹出按钮
        Image calendarIcon = new Image(Objects.requireNonNull(getClass().getResourceAsStream("/com/hu/fresvue/image/calendar.png")));
        ImageView iconView = new ImageView(calendarIcon);
        iconView.setFitWidth(16);
        iconView.setFitHeight(16);
        popupButton.setGraphic(iconView);
        popupButton.setAlignment(Pos.CENTER_RIGHT);
        popupButton.getStyleClass().add("calendar-button");
        popupButton.setStyle("-fx-background-color: transparent;");

        HBox mainLayout = new HBox(5);
        mainLayout.getChildren().addAll(displayNode, popupButton);
        mainLayout.setAlignment(Pos.CENTER_RIGHT);
        mainLayout.setPrefSize(getPrefWidth(), 30);
        mainLayout.setMaxSize(getPrefWidth(), 30);
        getChildren().add(mainLayout);

        // The button only toggles; closing by clicking elsewhere or pressing Escape is left to the
        // popup's auto-hide settings.
        popupButton.setOnAction(e -> togglePopup());

        // 默认设置当前时间
        setDateTimeValue(LocalDateTime.now());
        // Runs after the initial value is set, so the first calendar build can already mark
        // today's date as selected; togglePopup must not run before this, because it uses the
        // views created here.
        initPopup();
    }

    /**
     * Holds a single handler; a later call replaces it, and null turns notification off.
     */
    public final void setOnAction(EventHandler<Event> value) {
        onAction = value;
    }

    public final EventHandler<Event> getOnAction() {
        return onAction;
    }

    /**
     * 初始化弹出窗口内容
     */
    private void initPopup() {
        dateTimePopup = new Popup();
        // Closing by an outside click or by Escape neither calls the handler nor changes the
        // value.
        dateTimePopup.setAutoHide(true);
        dateTimePopup.setHideOnEscape(true);

        dateView = new DateView();
        timeView = new TimeView();

        HBox buttonBox = new HBox(10);
        buttonBox.setPadding(new Insets(0, 10, 10, 0));
        buttonBox.setAlignment(Pos.CENTER_RIGHT);

        Button okButton = new Button(Constant.M127.text());
        okButton.setFont(new Font(9));

        // Day clicks and combo changes have already written the value as the user made them, so OK
        // only refreshes the text, notifies and closes.
        okButton.setOnAction(e -> {
            updateDisplayText();
            if (onAction != null) {
                onAction.handle(new Event(ACTION));
            }
            dateTimePopup.hide();
        });

        Button cancelButton = new Button(Constant.M126.text());
        cancelButton.setFont(new Font(9));
        cancelButton.setOnAction(e -> {
            // Cancel clears the value rather than restoring the one held before opening, which
            // leaves the field empty; the handler then reads null from getDateTimeValue.
            setDateTimeValue(null);
            updateDisplayText();
            if (onAction != null) {
                onAction.handle(new Event(ACTION));
            }
            dateTimePopup.hide();
        });

        buttonBox.getChildren().addAll(cancelButton, okButton);

        popupContent = new VBox(10);
        popupContent.getChildren().addAll(dateView, timeView, buttonBox);
        popupContent.setPadding(new Insets(10, 0, 0, 0));
        popupContent.getStyleClass().add("popup-content");
        popupContent.setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
        popupContent.setBorder(new Border(new BorderStroke(Color.LIGHTGRAY, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderStroke.DEFAULT_WIDTHS)));

        dateTimePopup.getContent().add(popupContent);

        // The fade restarts from full transparency on every opening and lasts 200 milliseconds.
        dateTimePopup.setOnShown(e -> {
            FadeTransition ft = new FadeTransition(Duration.millis(200), popupContent);
            ft.setFromValue(0.0);
            ft.setToValue(1.0);
            ft.play();
        });
    }

    /**
     * 切换弹出窗口的显示状态
     */
    private void togglePopup() {
        if (dateTimePopup.isShowing()) {
            dateTimePopup.hide();
        } else {
            showPopup();
        }
    }

    /**
     * 显示弹出窗口
     */
    private void showPopup() {
        // Setting the combo boxes fires their listeners, which write back into the value. With a
        // held value, the first combo change can briefly pair the new hour with the old minute and
        // second until all three are set; once any combo changes, the value keeps whole seconds
        // only. With no value, the last combo change fills it with today's date and the current
        // time.
        LocalDateTime value = getDateTimeValue();
        if (value != null) {
            dateView.updateDate(value.toLocalDate());
            timeView.updateTime(value.toLocalTime());
        } else {
            LocalDateTime now = LocalDateTime.now();
            dateView.updateDate(now.toLocalDate());
            timeView.updateTime(now.toLocalTime());
        }

        // The screen position is the window's origin plus the control's top-left in scene
        // coordinates, shifted 10 pixels right and 60 down. Example: a window at (100, 50) and a
        // control at (20, 40) in the scene give (130, 150).
        double screenX = getScene().getWindow().getX() + localToScene(getBoundsInLocal()).getMinX() + 10;
        double screenY = getScene().getWindow().getY() + localToScene(getBoundsInLocal()).getMinY() + 60;
        dateTimePopup.show(this, screenX, screenY);
    }

    /**
     * 更新显示文本
     */
    private void updateDisplayText() {
        LocalDateTime value = getDateTimeValue();
        if (value != null) {
            // A formatter from setFormat or setFormatter takes precedence; without one,
            // TimeTool.localTimeToStr produces the text.
            displayNode.setText(formatter != null ? value.format(formatter) : TimeTool.localTimeToStr(value));
        } else {
            displayNode.setText("");
        }
    }

    public LocalDateTime getDateTimeValue() {
        return dateTimeValue.get();
    }

    public void setDateTimeValue(LocalDateTime value) {
        // Changes made through this setter refresh the text; setting the property returned by
        // dateTimeValueProperty directly does not.
        this.dateTimeValue.set(value);
        updateDisplayText();
    }

    public ObjectProperty<LocalDateTime> dateTimeValueProperty() {
        return dateTimeValue;
    }

    public DateTimeFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(DateTimeFormatter formatter) {
        // A null formatter sends the text back to TimeTool.localTimeToStr.
        this.formatter = formatter;
        updateDisplayText();
    }

    public void setFormat(String pattern) {
        // ofPattern throws IllegalArgumentException for an invalid pattern, and in that case the
        // previous formatter and text stay in place.
        this.formatter = DateTimeFormatter.ofPattern(pattern);
        updateDisplayText();
    }

    @Override
    public String getUserAgentStylesheet() {
        // The stylesheet must be on the classpath at this path; otherwise getResource returns null
        // and toExternalForm throws.
        return getClass().getResource("/com/hu/fresvue/css/datetime.css").toExternalForm();
    }

    /**
     * Supplies a white region with a light gray border that sits behind the control's own layout;
     * the width listener calls resetSize so the region follows resizing.
     */
    private class DateTimePickerSkin extends SkinBase<DateTimePicker> {
        private final Region background = new Region();

        protected DateTimePickerSkin(DateTimePicker control) {
            super(control);

            background.setStyle("-fx-background-color: white;");
            background.setPrefSize(control.getPrefWidth(), control.getPrefHeight());
            background.setBorder(new Border(new BorderStroke(Color.LIGHTGRAY, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderStroke.DEFAULT_WIDTHS)));
            background.setMinSize(control.getPrefWidth(), control.getPrefHeight());
            background.setMaxSize(control.getWidth(), control.getHeight());

            getChildren().addAll(background);
        }

        /**
         * Re-reads the control's preferred and current sizes; the minimum is tied to the preferred
         * size, so the region cannot shrink below it.
         */
        private void resetSize(DateTimePicker control) {
            background.setPrefSize(control.getPrefWidth(), control.getPrefHeight());
            background.setMinSize(control.getPrefWidth(), control.getPrefHeight());
            background.setMaxSize(control.getWidth(), control.getHeight());
        }
    }

    /**
     * 时间选择视图
     */
    private class TimeView extends HBox {
        /**
         * Each box holds zero-padded two-digit strings, so values set by updateTime(LocalTime)
         * match an item exactly and parse back with Integer.parseInt.
         */
        private final ComboBox<String> hourComboBox;
        private final ComboBox<String> minuteComboBox;
        private final ComboBox<String> secondComboBox;

        /**
         * 构造函数，初始化时间选择视图
         */
        public TimeView() {
            getStyleClass().add("time-view");
            setAlignment(Pos.CENTER);
            setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));

            hourComboBox = new ComboBox<>();
            // Items run "00" to "23"; the minute and second boxes below run "00" to "59".
            for (int i = 0; i < 24; i++) {
                hourComboBox.getItems().add(String.format("%02d", i));
            }
            hourComboBox.setStyle("-fx-font-size: 9px;");
            hourComboBox.setPrefSize(43, 23);

            minuteComboBox = new ComboBox<>();
            for (int i = 0; i < 60; i++) {
                minuteComboBox.getItems().add(String.format("%02d", i));
            }
            minuteComboBox.setStyle("-fx-font-size: 9px;");
            minuteComboBox.setPrefSize(43, 23);

            secondComboBox = new ComboBox<>();
            for (int i = 0; i < 60; i++) {
                secondComboBox.getItems().add(String.format("%02d", i));
            }
            secondComboBox.setStyle("-fx-font-size: 9px;");
            secondComboBox.setPrefSize(43, 23);

            Label colon1 = new Label(":");
            colon1.setPadding(new Insets(0, 5, 0, 5));
            Label colon2 = new Label(":");
            colon2.setPadding(new Insets(0, 5, 0, 5));

            getChildren().addAll(hourComboBox, colon1, minuteComboBox, colon2, secondComboBox);

            // 监听时间变化，更新选择的日期时间
            hourComboBox.valueProperty().addListener((obs, oldVal, newVal) -> updateTime());
            minuteComboBox.valueProperty().addListener((obs, oldVal, newVal) -> updateTime());
            secondComboBox.valueProperty().addListener((obs, oldVal, newVal) -> updateTime());
        }

        /**
         * 更新选择的时间
         */
        private void updateTime() {
            // Called by each of the three listeners; while any box is still empty, as on the first
            // opening, nothing is written.
            String hour = hourComboBox.getValue();
            String minute = minuteComboBox.getValue();
            String second = secondComboBox.getValue();

            if (hour != null && minute != null && second != null) {
                LocalDateTime current = getDateTimeValue();
                if (current == null) {
                    current = LocalDateTime.now();
                }
                // Only the time part is replaced: the held date is kept, or today's date is used
                // when no value is held. Example: "07", "05" and "09" give 07:05:09 on the held
                // date, with nanoseconds dropped.
                setDateTimeValue(LocalDateTime.of(current.toLocalDate(), LocalTime.of(Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second))));
            }
        }

        /**
         * 更新时间选择组件的值
         *
         * @param time 本地时间，为空时不做处理
         */
        public void updateTime(LocalTime time) {
            // Setting a box to the string it already shows fires no listener, so an unchanged time
            // leaves the value untouched.
            if (time != null) {
                hourComboBox.setValue(String.format("%02d", time.getHour()));
                minuteComboBox.setValue(String.format("%02d", time.getMinute()));
                secondComboBox.setValue(String.format("%02d", time.getSecond()));
            }
        }
    }

    /**
     * Shows one month as a row of weekday headers over six rows of seven day cells; days of the
     * shown month are buttons that set the date, while spill-over days from the neighbouring
     * months are plain labels.
     */
    private class DateView extends VBox {
        private final GridPane calendarGrid;
        private final Label monthYearLabel;

        public DateView() {
            getStyleClass().add("date-view");
            setBorder(new Border(new BorderStroke(Color.LIGHTGRAY, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 0, 1, 0))));

            HBox navBar = new HBox(0);
            navBar.setAlignment(Pos.CENTER);

            Button prevMonthButton = new Button("<");
            prevMonthButton.setFont(new Font(11));
            prevMonthButton.setOnAction(e -> navigateToPreviousMonth());

            monthYearLabel = new Label();
            monthYearLabel.getStyleClass().add("month-year-label");
            monthYearLabel.setFont(new Font(9));
            monthYearLabel.setPadding(new Insets(0, 10, 0, 10));

            Button nextMonthButton = new Button(">");
            nextMonthButton.setFont(new Font(11));
            nextMonthButton.setOnAction(e -> navigateToNextMonth());

            navBar.getChildren().addAll(prevMonthButton, monthYearLabel, nextMonthButton);

            calendarGrid = new GridPane();
            calendarGrid.setHgap(1);
            calendarGrid.setVgap(1);
            calendarGrid.getStyleClass().add("date-view");

            String[] weekDayNames = new String[]{Constant.M134.text(), Constant.M128.text(), Constant.M129.text(), Constant.M130.text(), Constant.M131.text(), Constant.M132.text(), Constant.M133.text()};

            // Header columns are laid out starting from the locale's first weekday.
            DayOfWeek firstDayOfWeek = weekFields.getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                // Wraps the 1-to-7 weekday values around. Example: with Sunday (7) first, column 0
                // gives (7 + 0 - 1) % 7 + 1 = 7, Sunday, and column 1 gives 7 % 7 + 1 = 1, Monday.
                DayOfWeek day = DayOfWeek.of((firstDayOfWeek.getValue() + i - 1) % 7 + 1);
                // The array starts on Sunday, so a day's value modulo 7 is its index.
                Label header = new Label(weekDayNames[day.getValue() % 7]);
                header.setPrefSize(25, 25);
                header.setFont(new Font(9));
                header.setAlignment(Pos.CENTER);
                header.getStyleClass().add("day-header");
                calendarGrid.add(header, i, 0);
            }

            // May be any day of the month; only its year and month decide what is drawn.
            currentDisplayedMonth = LocalDate.now();
            updateCalendar();

            getChildren().addAll(navBar, calendarGrid);
        }

        private void updateCalendar() {
            // The first seven children are the fixed headers, and a built grid adds exactly 42
            // cells, so indices 7 to 48 are removed. On the first build only the headers exist and
            // nothing is removed.
            if (calendarGrid.getChildren().size() > 7) {
                calendarGrid.getChildren().remove(7, 49);
            }
            dateButtons.clear();

            monthYearLabel.setText(currentDisplayedMonth.format(DateTimeFormatter.ofPattern("yyyy-MM")));

            LocalDate firstDayOfMonth = currentDisplayedMonth.withDayOfMonth(1);
            // Counts the cells before day 1. Example: a month starting on Wednesday (3) with
            // Monday (1) first gives 2; with Sunday (7) first, 3 - 7 = -4 becomes 3.
            int leadingOffset = firstDayOfMonth.getDayOfWeek().getValue() - weekFields.getFirstDayOfWeek().getValue();
            if (leadingOffset < 0) {
                leadingOffset += 7;
            }

            int daysInMonth = currentDisplayedMonth.lengthOfMonth();
            int daysInPrevMonth = currentDisplayedMonth.minusMonths(1).lengthOfMonth();

            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 7; col++) {
                    // Maps a cell to its day number in the shown month; values outside
                    // 1..daysInMonth belong to the neighbouring months.
                    int dayOfMonth = row * 7 + col - leadingOffset + 1;
                    if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                        // Example: with an offset of 3 and a 31-day previous month, cell 0 gives
                        // -2 + 31 = 29; past the end, day 33 of a 31-day month shows as 2.
                        if (dayOfMonth < 1) {
                            dayOfMonth = dayOfMonth + daysInPrevMonth;
                        } else {
                            dayOfMonth = dayOfMonth - daysInMonth;
                        }
                        // These labels have no handler, so a day in a neighbouring month can only
                        // be picked after navigating to that month.
                        Label label = new Label(String.valueOf(dayOfMonth));
                        label.setPrefSize(25, 25);
                        label.setFont(new Font(9));
                        label.setAlignment(Pos.CENTER);
                        calendarGrid.add(label, col, row + 1);
                        continue;
                    }
                    Button dayButton = new Button(String.valueOf(dayOfMonth));
                    dayButton.setPrefSize(25, 25);
                    dayButton.setFont(new Font(9));
                    dayButton.getStyleClass().add("day-button");

                    // dayOfMonth lies within this month here, so withDayOfMonth cannot throw.
                    LocalDate date = currentDisplayedMonth.withDayOfMonth(dayOfMonth);

                    if (date.isEqual(LocalDate.now())) {
                        dayButton.getStyleClass().add("today");
                        dayButton.setFocusTraversable(true);
                        // Deferred with runLater, so the focus request runs after the current
                        // handling finishes and the button is already in the grid.
                        Platform.runLater(dayButton::requestFocus);
                    }

                    // Styles are fixed when the grid is built; picking a day changes the value
                    // without rebuilding, so the classes stay as they were until the next rebuild.
                    if (getDateTimeValue() != null && getDateTimeValue().toLocalDate().isEqual(date)) {
                        dayButton.getStyleClass().add("selected");
                    }

                    // Each lambda captures the date of its own cell.
                    dayButton.setOnAction(e -> {
                        LocalDateTime current = getDateTimeValue();
                        // Keeps the held time of day; with no value, the current time is used.
                        if (current == null) {
                            setDateTimeValue(LocalDateTime.of(date, LocalTime.now()));
                        } else {
                            setDateTimeValue(LocalDateTime.of(date, current.toLocalTime()));
                        }
                    });

                    calendarGrid.add(dayButton, col, row + 1);
                    dateButtons.add(dayButton);
                }
            }
        }


        /**
         * From the 31st, minusMonths clamps to the last valid day, which is harmless because only
         * the year and month are used.
         */
        private void navigateToPreviousMonth() {
            currentDisplayedMonth = currentDisplayedMonth.minusMonths(1);
            updateCalendar();
        }

        private void navigateToNextMonth() {
            currentDisplayedMonth = currentDisplayedMonth.plusMonths(1);
            updateCalendar();
        }

        /**
         * 更新日期选择组件的值
         *
         * @param date 本地日期，为空时不做处理
         */
        public void updateDate(LocalDate date) {
            // Resets to the first of the month and rebuilds the grid, which also refreshes the
            // selected marking; a null date leaves the shown month unchanged.
            if (date != null) {
                currentDisplayedMonth = date.withDayOfMonth(1);
                updateCalendar();
            }
        }
    }

    public static void main(String[] args) {
        // Launches the demo application defined below.
        Application.launch(MainApp.class, args);
    }


    /**
     * Demo window: a picker with an explicit pattern, plus a button that prints the current value
     * and shows it in a label.
     */
    public static class MainApp extends Application {
        @Override
        public void start(Stage primaryStage) {
            VBox root = new VBox(20);
            root.setPadding(new Insets(20));

            //创建一个用于显示选中的日期时间的标签
            Label label = new Label("选择日期时间:");

            //创建自定义的 DateTimePicker
            DateTimePicker dateTimePicker = new DateTimePicker();

            // The pattern replaces TimeTool's default text right away, because setFormat refreshes
            // the field.
            dateTimePicker.setFormat("yyyy-MM-dd HH:mm:ss");

            //创建一个按钮，点击后获取选中的日期时间
            Button getDateButton = new Button("获取日期时间");
            // Reads the value at click time; after Cancel it is null and prints as "null".
            getDateButton.setOnAction(e -> {
                //获取选中的日期时间
                LocalDateTime selectedDateTime = dateTimePicker.getDateTimeValue();
                System.out.println("Selected DateTime: " + selectedDateTime);
                //更新标签显示
                label.setText("选择的日期时间: " + selectedDateTime);
            });

            //将控件添加到 VBox 中
            root.getChildren().addAll(label, dateTimePicker, getDateButton);

            //创建场景
            Scene scene = new Scene(root, 300, 200);

            //设置舞台
            primaryStage.setTitle("自定义日期时间选择器");
            primaryStage.setScene(scene);
            primaryStage.show();
        }

    }
}
