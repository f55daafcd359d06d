-- Tables of the location service and of the process monitor (one database for both units).
DROP TABLE IF EXISTS COMUNI, ITALIAN_TOWNS_SEARCH, FOREIGN_COUNTRIES_SEARCH, CUSTOMERS_JAVASERVICES,
    PROCESS_INFOS, JAVA_SERVICES, CUSTOMERS, MAIL_MAIL, MAIL_ACCOUNTS, MAIL_TEMPLATES, USERS_GROUPS,
    USERS, USER_GROUPS;
DROP SEQUENCE IF EXISTS hibernate_sequence;

-- ids of the entities mapped with GenerationType.AUTO
CREATE SEQUENCE hibernate_sequence START WITH 1 INCREMENT BY 1;

CREATE TABLE COMUNI (
    id BIGINT NOT NULL PRIMARY KEY,
    citta VARCHAR(255),
    prov VARCHAR(255),
    pref VARCHAR(255),
    cap VARCHAR(255),
    reg VARCHAR(255),
    belfiore VARCHAR(255),
    codprov VARCHAR(255),
    codcom VARCHAR(255),
    istat VARCHAR(255),
    sogiecatasto VARCHAR(255),
    uffimpdir1 VARCHAR(255),
    uffimpdir2 VARCHAR(255),
    centroservizio VARCHAR(255),
    uffiva VARCHAR(255),
    riscossione VARCHAR(255),
    conservatoria VARCHAR(255),
    dataagg VARCHAR(255)
);

CREATE TABLE ITALIAN_TOWNS_SEARCH (
    name VARCHAR(255),
    state VARCHAR(255),
    belfioreCode VARCHAR(255)
);

CREATE TABLE FOREIGN_COUNTRIES_SEARCH (
    name VARCHAR(255),
    belfioreCode VARCHAR(255)
);

CREATE TABLE JAVA_SERVICES (
    id INT NOT NULL PRIMARY KEY,
    serverHome VARCHAR(255),
    serviceName VARCHAR(255),
    contextName VARCHAR(255),
    autorestart BOOLEAN,
    cpuThresholdForRestart INT,
    cpuTimesForRestart INT,
    heapAnalysis BOOLEAN
);

CREATE TABLE CUSTOMERS (
    id INT NOT NULL PRIMARY KEY,
    serviceID INT,
    name VARCHAR(255)
);

CREATE TABLE CUSTOMERS_JAVASERVICES (
    id INT NOT NULL PRIMARY KEY,
    idCustomer INT,
    idService INT,
    idJavaService INT
);

CREATE TABLE PROCESS_INFOS (
    id INT NOT NULL PRIMARY KEY,
    pid INT,
    command VARCHAR(1024),
    javaServiceID INT,
    toRestart BOOLEAN,
    restarted BOOLEAN,
    restartTime DATETIME,
    logFile VARCHAR(1024),
    motivation VARCHAR(1024)
);

CREATE TABLE MAIL_MAIL (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    fromField VARCHAR(255),
    replyTo VARCHAR(255),
    toField VARCHAR(1024),
    ccField VARCHAR(1024),
    subjectField VARCHAR(255),
    messageField TEXT,
    mailStatus VARCHAR(32),
    recordCreationTime DATE,
    updateUserID INT,
    lastUpdateTime DATETIME
);

CREATE TABLE MAIL_ACCOUNTS (
    id INT NOT NULL PRIMARY KEY,
    emailAddress VARCHAR(255),
    replyTo VARCHAR(255),
    smtpServer VARCHAR(255),
    username VARCHAR(255),
    password VARCHAR(255),
    returnPath VARCHAR(255)
);

CREATE TABLE MAIL_TEMPLATES (
    id INT NOT NULL PRIMARY KEY,
    subject VARCHAR(255),
    text TEXT,
    mailType VARCHAR(32)
);

CREATE TABLE USERS (
    id INT NOT NULL PRIMARY KEY,
    email VARCHAR(255)
);

CREATE TABLE USER_GROUPS (
    id INT NOT NULL PRIMARY KEY,
    name VARCHAR(255)
);

CREATE TABLE USERS_GROUPS (
    idUser INT NOT NULL,
    idGroup INT NOT NULL
);
